package com.galtenor.kxqp.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens that host fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {

    /** Whether closing the screen plays the window animation. */
    protected boolean needFinishAnim = true;

    @Override
    public void finish() {
        super.finish();
        if (!needFinishAnim) {
            overridePendingTransition(0, 0);
        }
    }
}
