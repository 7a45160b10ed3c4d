package com.galtenor.kxqp.server;

import android.app.Dialog;
import android.content.Context;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;

/**
 * The data move's prompts about the companion app that the old phone used: 1 asks to install it
 * first, 2 tells what skipping it means.
 */
public class ServerDialogUtil {

    public static Dialog createDialog(Context context, int kind, CustomNoticeDialogUtil.ClickListener listener) {
        if (kind == 1) {
            return CustomNoticeDialogUtil.createTextDialog(context, context.getString(R.string.data_move_ext_install_first),
                    false, context.getString(R.string.data_move_ext_skip), context.getString(R.string.install), listener);
        }
        return CustomNoticeDialogUtil.createTextDialog(context, context.getString(R.string.data_move_ext_skip_tip),
                false, context.getString(R.string.data_move_ext_skip), context.getString(R.string.install), listener);
    }
}
