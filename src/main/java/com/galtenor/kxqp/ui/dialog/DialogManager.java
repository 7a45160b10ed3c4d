package com.galtenor.kxqp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.FreeFlagChecker;

/**
 * The app's pay dialogs: the one that refuses adding more apps (cancel, or open the VIP pay page;
 * the free flag is never granted here, so the callback hears only a refusal), and the ticket
 * offer of the pay page.
 */
public class DialogManager {

    private static DialogManager instance;
    private Dialog currentDialog;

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

    /**
     * The VIP-rights dialog on a clone: open VIP (left; the pay page) or close (right). The free
     * flag is never granted here; after the pay page is opened the callback's onComplete comes.
     */
    public Dialog showFreeFlagDialog(final Activity activity, String message, final FreeFlagChecker.FreeFlagCallback callback,
                                     final FreeFlagChecker.DialogClickListener listener) {
        currentDialog = CustomNoticeDialogUtil.createTextDialog(activity, message == null ? activity.getString(R.string.vip_rights_on_app) : message,
                false, activity.getString(R.string.open_vip), activity.getString(R.string.close),
                new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog d) {
                        d.dismiss();
                        listener.onLeftClick();
                        activity.startActivity(new Intent(activity, NewPayVipActivity.class));
                        callback.onComplete();
                    }

                    @Override
                    public void onClickRight(Dialog d) {
                        d.dismiss();
                        listener.onCloseClick();
                    }
                });
        if (currentDialog != null) {
            currentDialog.show();
        }
        return currentDialog;
    }

    /** The VIP-rights dialog last shown, or null. */
    public Dialog getCurrentDialog() {
        return currentDialog;
    }

    /**
     * Offers the ticket of the ticket server's answer {@code json} (data.ticket): use it (right) or
     * leave (left). Without a ticket nothing shows, the answer is left, and null comes back.
     */
    public Dialog showTicketDialog(Context context, String json, final DialogUtil.DialogClickListener listener) {
        org.json.JSONObject ticket = null;
        try {
            org.json.JSONObject data = new org.json.JSONObject(json).optJSONObject("data");
            ticket = data == null ? null : data.optJSONObject("ticket");
        } catch (org.json.JSONException e) {
            LogUtil.debug("DialogManager", "showTicketDialog: " + e);
        }
        if (ticket == null) {
            listener.onLeftClick();
            return null;
        }
        String text = context.getString(R.string.ticket_offer, ticket.optString("name"), ticket.optString("discount"));
        Dialog dialog = CustomNoticeDialogUtil.createTextDialog(context, text, false,
                context.getString(R.string.ticket_leave), context.getString(R.string.ticket_use),
                new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog d) {
                        d.dismiss();
                        listener.onLeftClick();
                    }

                    @Override
                    public void onClickRight(Dialog d) {
                        d.dismiss();
                        listener.onRightClick();
                    }
                });
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }
}
