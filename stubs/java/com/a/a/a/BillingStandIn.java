/*
 * Stand-in for Google Play's in-app billing service, which is not rebuilt here. It answers
 * unpaid: it owns nothing, and answers a purchase with a BUY_INTENT for a purchase screen that
 * is never there, so no paid result comes back. Only a test's own call to own() adds an item.
 */
package com.a.a.a;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class BillingStandIn extends b {
    private final Context context;
    private final ArrayList<String> ownedSkus = new ArrayList<String>();
    private final ArrayList<String> purchaseData = new ArrayList<String>();

    public BillingStandIn(Context context) {
        this.context = context;
    }

    /** For tests only: the account now owns this item. */
    public void own(String sku, String data) {
        ownedSkus.add(sku);
        purchaseData.add(data);
    }

    /**
     * The purchase list here has no INAPP_DATA_SIGNATURE_LIST and ignores continuationToken.
     * Google Play's service also returns signatures and may page its answer with a continuation
     * token.
     */
    @Override
    public Bundle a(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchaseData));
        return bundle;
    }

    @Override
    public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE");
        purchaseScreen.setPackage("com.android.vending");
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }
}
