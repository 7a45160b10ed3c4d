package com.galtenor.kxqp.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.RippleView;
import com.galtenor.kxqp.util.PrefsHelper;

/**
 * The launch animation: a ripple that grows over the screen from the tapped tile (or the centre)
 * while the clone starts. With lockUser set it also takes the touches, so the user can't act on
 * the grid until the window closes.
 */
public class LaunchWindow {

    private static final LaunchWindow INSTANCE = new LaunchWindow();
    private boolean animating;
    private boolean lockUser;
    private boolean skipDialog;
    private GaltenorAppInfo appInfo;
    private View anchor;
    private FrameLayout window;

    public static LaunchWindow getInstance() {
        return INSTANCE;
    }

    public LaunchWindow setAnimating(boolean animating) {
        this.animating = animating;
        return this;
    }


    public LaunchWindow setAppInfo(GaltenorAppInfo appInfo) {
        this.appInfo = appInfo;
        return this;
    }


    public LaunchWindow setLockUser(boolean lockUser) {
        this.lockUser = lockUser;
        return this;
    }

    public LaunchWindow setSkipDialog(boolean skipDialog) {
        this.skipDialog = skipDialog;
        return this;
    }

    /** The view the ripple starts from; null starts it at the screen's centre. */
    public LaunchWindow setView(View view) {
        this.anchor = view;
        return this;
    }

    /** Whether launches take the user's touches: so while the app lock has a PIN. */
    public boolean needLockUser(Context context) {
        return PrefsHelper.getInstance().isLockEnabled(context);
    }

    /** Shows the window over the activity; {@code fill} shows the ripple full at once. */
    public void show(Context context, boolean fill) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        dismiss();
        Activity activity = (Activity) context;
        window = new FrameLayout(activity);
        window.setTag("LaunchWindow");
        window.setClickable(lockUser);
        RippleView ripple = new RippleView(activity);
        window.addView(ripple, new FrameLayout.LayoutParams(-1, -1));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(window, new FrameLayout.LayoutParams(-1, -1));
        if (fill) {
            ripple.fillRipple();
        } else if (anchor != null) {
            int[] at = new int[2];
            anchor.getLocationOnScreen(at);
            ripple.startRippleAt(at[0] + anchor.getWidth() / 2, at[1] + anchor.getHeight() / 2);
        } else {
            ripple.startRippleAt(activity.getResources().getDisplayMetrics().widthPixels / 2,
                    activity.getResources().getDisplayMetrics().heightPixels / 2);
        }
    }


    public void dismiss() {
        if (window != null && window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window = null;
    }
}
