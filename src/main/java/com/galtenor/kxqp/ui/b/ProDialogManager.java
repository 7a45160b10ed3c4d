package com.galtenor.kxqp.ui.b;

import android.app.Dialog;
import android.content.Context;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;

import java.util.List;

/**
 * The dialog that offers the pro version instead of more free tiles; it names how many apps are
 * in the grid.
 */
public class ProDialogManager {

    private static final ProDialogManager INSTANCE = new ProDialogManager();

    public static ProDialogManager getInstance() {
        return INSTANCE;
    }

    public void show(Context context, List apps) {
        Dialog dialog = CustomNoticeDialogUtil.createTextDialog(context,
                context.getString(R.string.pro_dialog_content, apps == null ? 0 : apps.size()), true,
                null, context.getString(R.string.sure), new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog d) {
                        d.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog d) {
                        d.dismiss();
                    }
                });
        if (dialog != null) {
            dialog.show();
        }
    }
}
