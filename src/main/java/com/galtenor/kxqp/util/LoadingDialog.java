package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The app's "please wait" dialog.
 */
public class LoadingDialog {

    private ProgressDialog dialog;

    public static LoadingDialog getInstance() {
        return new LoadingDialog();
    }

    public void init(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
    }

    public void show(int messageId) {
        dialog.setMessage(dialog.getContext().getString(messageId));
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
