package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog shown while work runs; {@link #close()} takes it away.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}
