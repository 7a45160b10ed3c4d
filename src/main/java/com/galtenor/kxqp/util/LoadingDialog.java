package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.galtenor.kxqp.swipe.SwipeConfig;

/**
 * A dialog shown while work runs; {@link #close()} takes it away. {@link #getInstance()} is the one
 * spinner that screens share: {@link #init} names the screen, {@link #show(int)} shows it there.
 */
public class LoadingDialog extends Dialog {
    private static LoadingDialog sInstance;
    private Context screen;
    private LoadingDialog shown;

    public LoadingDialog(Context context) {
        super(context);
    }

    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }

    public static synchronized LoadingDialog getInstance() {
        if (sInstance == null) {
            sInstance = new LoadingDialog(SwipeConfig.getContext());
        }
        return sInstance;
    }

    public void init(Context context) {
        if (screen != context) {
            dismiss();
            screen = context;
            shown = new LoadingDialog(context);
        }
    }

    public void show(int strId) {
        show(strId, true);
    }

    public void show(int strId, boolean cancelable) {
        TextView text = new TextView(screen);
        text.setText(strId);
        text.setPadding(48, 48, 48, 48);
        shown.setContentView(text);
        shown.setCancelable(cancelable);
        shown.show();
    }

    @Override
    public void dismiss() {
        if (shown != null) {
            shown.close();
        }
        super.dismiss();
    }
}
