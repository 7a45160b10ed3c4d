package com.galtenor.kxqp.ui.b;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;
import com.galtenor.kxqp.util.FreeFlagChecker;

/**
 * The dialog that refuses adding more apps: cancel, or open the VIP pay page. The free flag is
 * never granted here, so the callback hears only a refusal.
 */
public class DialogManager {

    private static DialogManager instance;

    public static synchronized DialogManager getInstance(Context context) {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public Dialog show(final Activity activity, String message, final FreeFlagChecker.FreeFlagCallback callback) {
        Dialog dialog = CustomNoticeDialogUtil.createTextDialog(activity, message, false,
                activity.getString(R.string.cancel), activity.getString(R.string.open_vip),
                new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog d) {
                        d.dismiss();
                        callback.onSuccess(false);
                    }

                    @Override
                    public void onClickRight(Dialog d) {
                        d.dismiss();
                        activity.startActivity(new Intent(activity, NewPayVipActivity.class));
                    }
                });
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }
}
