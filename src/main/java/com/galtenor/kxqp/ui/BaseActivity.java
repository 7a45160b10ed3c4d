package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.view.View;

/**
 * Base of the app's plain screens.
 */
public class BaseActivity extends Activity {

    /** Dark status-bar icons over a light bar when {@code lightBar} is set. */
    protected void setStatusBar(boolean lightBar) {
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(lightBar ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
    }
}
