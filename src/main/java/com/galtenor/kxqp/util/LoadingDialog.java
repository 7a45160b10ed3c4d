package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;

/**
 * A spinner with a line of text over the screen that it is given by init. getInstance hands out
 * the shared one, create a new one; init(null) lets the screen go.
 */
public class LoadingDialog {

    private static final LoadingDialog SHARED = new LoadingDialog();

    private Context context;
    private Dialog dialog;

    public static LoadingDialog getInstance() {
        return SHARED;
    }

    public static LoadingDialog create() {
        return new LoadingDialog();
    }

    public void init(Context context) {
        if (this.context != context) {
            dismiss();
            dialog = null;
        }
        this.context = context;
    }

    public void show(int textId) {
        if (context == null) {
            return;
        }
        if (dialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog, null, false);
            dialog = new Dialog(context, R.style.custom_dialog_theme);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
        }
        ((TextView) dialog.findViewById(R.id.progress_note)).setText(textId);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void show(int textId, boolean cancelable) {
        show(textId);
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Takes the dialog away, like dismiss. */
    public void close() {
        dismiss();
    }
}
