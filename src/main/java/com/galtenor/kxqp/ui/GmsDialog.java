package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.Context;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;

/**
 * Asks, before a clone that uses Google services starts, whether to start it with them. "Don't
 * remind" is kept per package (settings, {@code <pkg>_never_remind}).
 */
public class GmsDialog {

    public static final int OPTION_CANCEL = 0;
    public static final int OPTION_WITH_GMS = 1;

    /** A caller overrides onResult for any answer, or onCancel and onConfirm for each. */
    public interface GmsDialogCallback {
        default void onResult(int result) {
        }

        default void onCancel() {
            onResult(OPTION_CANCEL);
        }

        default void onConfirm(int option) {
            onResult(option);
        }
    }

    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    public void show(final String pkg, int uid, final GmsDialogCallback callback) {
        Dialog dialog = CustomNoticeDialogUtil.createCheckboxTextDialog(context, false, context.getString(R.string.gms_dialog_content), false,
                context.getString(R.string.cancel), context.getString(R.string.gms_dialog_start), new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                        callback.onCancel();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                        callback.onConfirm(OPTION_WITH_GMS);
                    }
                }, true, new CustomNoticeDialogUtil.CheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean checked) {
                        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean(pkg + "_never_remind", checked).apply();
                    }
                });
        if (dialog != null) {
            dialog.show();
        }
    }
}
