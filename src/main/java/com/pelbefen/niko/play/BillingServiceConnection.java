/*
 * Publishes the bound billing service to NikoPlay. The activity's field is set from the binder
 * when the connection comes up and set to null when it drops, so callers see null before binding
 * and after a disconnect.
 */
package com.pelbefen.niko.play;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class BillingServiceConnection implements ServiceConnection {
	final NikoPlay activity;
	BillingServiceConnection(NikoPlay activity){this.activity=activity;}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.billingService = com.a.a.a.b.a(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.billingService = null;
	}

}
