package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;

/** A spinner with a line of text, one at a time. */
public class LoadingDialog {
    private static final LoadingDialog INSTANCE = new LoadingDialog();
    private Context context;
    private Dialog dialog;

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (this.context != context) {
            dismiss();
            dialog = null;
        }
        this.context = context;
    }

    public void show(int strId) {
        show(strId, true);
    }

    public void show(int strId, boolean cancelable) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setBackgroundColor(0xffffffff);
            layout.setPadding(40, 40, 40, 40);
            layout.addView(new ProgressBar(context));
            TextView text = new TextView(context);
            text.setId(android.R.id.message);
            text.setPadding(30, 0, 0, 0);
            layout.addView(text);
            dialog.setContentView(layout);
        }
        ((TextView) dialog.findViewById(android.R.id.message)).setText(strId);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
