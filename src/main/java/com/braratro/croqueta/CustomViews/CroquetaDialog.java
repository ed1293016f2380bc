package com.braratro.croqueta.CustomViews;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Wait dialog that blocks the screen while work runs: a spinner that back and outside touches do
 * not dismiss. Callers show it before the work and hide it when the work ends.
 */
public class CroquetaDialog {

    private Dialog dialog;

    public CroquetaDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(new ProgressBar(activity));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * Some callers hide it twice (once per branch and once at the end), so a hidden dialog is left
     * alone.
     */
    public void hideDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
