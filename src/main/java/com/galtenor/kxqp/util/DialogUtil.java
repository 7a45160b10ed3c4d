package com.galtenor.kxqp.util;

/**
 * The answer of a two-button dialog.
 */
public class DialogUtil {

    public interface DialogClickListener {
        void onRightClick();

        void onLeftClick();
    }
}
