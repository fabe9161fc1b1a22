/*
 * Stand-in for the in-app billing service's binder stub, under the short name the app calls it
 * by: a(IBinder) gives the service interface behind a binder, as an AIDL stub's asInterface.
 */
package com.a.a.a;

import android.os.Binder;
import android.os.IBinder;

public abstract class b extends Binder implements a {
    static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    protected b() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A binder from another process gives null here, where an AIDL stub's asInterface would wrap
     * it in a proxy.
     */
    public static a a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        return (a) binder.queryLocalInterface(DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
