/*
 * Stand-in for the in-app billing service's interface (version 3), under the short name the app
 * calls it by, written from its callers here.
 */
package com.a.a.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface a extends IInterface {

    /** The items owned: RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST and INAPP_PURCHASE_DATA_LIST. */
    Bundle a(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /** A purchase: RESPONSE_CODE and BUY_INTENT. */
    Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;
}
