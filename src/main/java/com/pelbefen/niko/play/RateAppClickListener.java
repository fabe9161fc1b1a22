/*
 * Opens the app's store listing with a market: URI built from its own package name, then closes
 * the dialog that holds the button.
 */
package com.pelbefen.niko.play;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class RateAppClickListener implements android.view.View.OnClickListener {
    
    private final Context context;
    private final Dialog dialog;
    
    RateAppClickListener(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
        // The dialog is dismissed after startActivity, so it is gone when the user returns.
        dialog.dismiss();
    }
}
