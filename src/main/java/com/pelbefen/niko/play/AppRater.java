/*
 * Decides on each launch whether to show a rating prompt, and builds that prompt in code.
 * showRateDialogIfDue keeps a launch counter and a first-launch time in the private "apprater"
 * preferences. Once both thresholds pass, it calls showRateDialog and hands over its own editor,
 * so that the "No, thanks" button can later set the flag that stops all counting.
 */
package com.pelbefen.niko.play;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
    
    public static void showRateDialogIfDue(Context context) {

        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // Once dontshowagain is true, nothing is read or written, so the counter freezes at its
        // last value.
        if (!prefs.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = prefs.edit();

            // Increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            // Get date of first launch
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // Zero means no time has been recorded yet; the first launch stores its own time, and
            // later launches measure from it.
            if (date_firstLaunch == 0) {
            	date_firstLaunch = System.currentTimeMillis();
            	editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            // Wait at least n days before opening
            if (launch_count >= 7)
            {
                // The span is 3*24*60*60*1000 = 259,200,000 ms, which fits in int arithmetic. For
                // example, with the first launch at T, a seventh launch at T+2 days shows nothing
                // and an eighth at T+3 days shows the prompt. Both conditions then stay true, so
                // the prompt returns on every launch until it is declined.
                if (System.currentTimeMillis() >= date_firstLaunch + (3 * 24 * 60 * 60 * 1000))
                    showRateDialog(context, editor);
            }

            // Dialog.show does not block, so this commit stores the counter and first-launch time
            // before the user picks a button; that later choice is written through the same
            // editor.
            editor.commit();
        }
    }

    /**
     * Lays out a message and three buttons vertically; only the "No, thanks" handler receives the
     * editor.
     */
    public static void showRateDialog(Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate Niko and the Sword of Light");

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(context);
        tv.setText("If you enjoy using Niko and the Sword of Light, please take a moment to rate it. Thanks for your support!");
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(context);
        b1.setText("Rate Niko and the Sword of Light");
        b1.setOnClickListener(new RateAppClickListener(context, dialog));        
        ll.addView(b1);

        Button b2 = new Button(context);
        b2.setText("Remind me later");
        // "Remind me later" only closes the dialog, so the prompt is due again on the next launch.
        b2.setOnClickListener(new DismissDialogListener(dialog));
        ll.addView(b2);

        Button b3 = new Button(context);
        b3.setText("No, thanks");
        b3.setOnClickListener(new DontShowAgainListener(editor, dialog));
        ll.addView(b3);

        dialog.setContentView(ll);        
        dialog.show();        
    }
}
