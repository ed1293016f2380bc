/*
 * Builds its spinner-and-message layout in code once, wraps it in a title-less dialog that cannot
 * be cancelled, and lets callers show it with a fresh message and hide it again as often as
 * needed.
 */
package com.braratro.croqueta.CustomViews;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wait dialog with a message under the spinner, for work that takes a while (duplicating or
 * deleting a composition). It cannot be cancelled by the user.
 */
public class LoadingDialog {

    private Dialog dialog;
    private TextView tvMessage;

    public LoadingDialog(Activity activity) {
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        // The padding is 24 dp turned into pixels: on a screen of density 3.0 that gives 72 px on
        // every side.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding, padding, padding);
        container.addView(new ProgressBar(activity));
        tvMessage = new TextView(activity);
        tvMessage.setGravity(Gravity.CENTER);
        container.addView(tvMessage);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This and the next line turn off both the back key and taps outside, so hideDialog is the
        // only way the dialog goes away.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(container);
    }

    public void showDialog(String message) {
        // The text is set before show, so the same dialog can be reused with a different message
        // each time.
        tvMessage.setText(message);
        dialog.show();
    }

    public void hideDialog() {
        // The guard makes hideDialog harmless when it is called twice or before any showDialog.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
