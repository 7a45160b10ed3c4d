package com.galtenor.kxqp.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens that host fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {

    /** Whether closing the screen plays the window animation. */
    protected boolean needFinishAnim = true;

    /** Whether the screen checks the day's sign-in, and the rewards it gave (no screen checks them in this build). */
    protected boolean signInCheckEnabled = true;
    protected boolean rewardCheckEnabled = true;

    public void setSignInCheckEnabled(boolean enabled) {
        signInCheckEnabled = enabled;
    }

    public void setRewardCheckEnabled(boolean enabled) {
        rewardCheckEnabled = enabled;
    }

    /** Colours the status bar with the drawable's colour (a colour drawable). */
    public void setStatusBarBackground(android.content.Context context, android.graphics.drawable.Drawable drawable) {
        if (drawable instanceof android.graphics.drawable.ColorDrawable) {
            getWindow().setStatusBarColor(((android.graphics.drawable.ColorDrawable) drawable).getColor());
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (!needFinishAnim) {
            overridePendingTransition(0, 0);
        }
    }
}
