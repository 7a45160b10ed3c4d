package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.view.View;

import com.galtenor.kxqp.main.R;

/**
 * Base of the app's plain screens.
 */
public class BaseActivity extends Activity {

    /** Sets the app's theme; called before onCreate (the blue theme shares the one style here). */
    protected void applyTheme(boolean blue) {
        setTheme(R.style.AppTheme);
    }

    /** Dark status-bar icons over a light bar when {@code lightBar} is set. */
    protected void setStatusBar(boolean lightBar) {
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(lightBar ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
    }
}
