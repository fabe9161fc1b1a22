/*
 * Handles "No, thanks" on the rating prompt. It stores dontshowagain through the editor passed in
 * by showRateDialogIfDue, after which that method stops counting launches, and then it closes the
 * dialog.
 */
package com.pelbefen.niko.play;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

class DontShowAgainListener implements android.view.View.OnClickListener {
    
    private final SharedPreferences.Editor editor;
    private final Dialog dialog;
    
    DontShowAgainListener(SharedPreferences.Editor editor, Dialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        // A null editor skips the write, but the dialog still closes.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
        dialog.dismiss();
    }
}
