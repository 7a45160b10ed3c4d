/*
 * Manages one bar that is inflated once, added to an Activity's decor view across the top of the
 * window, and slid in or out with a 200 ms translation. Callers drive it through setFlags, which
 * shows the bar, shows it with its buttons disabled, or hides it and resets all state, depending
 * on which bits are set. While the bar is shown in the disabled mode, onTouchMove maps a drag
 * position to one of three equal-width columns and enables only that button, and notifySelection
 * reports that column's centre through the Callback. performAction installs, launches or deletes
 * an app for a given position and turns the operation's phase results into Callback actions. All
 * state lives in the one shared instance returned by getInstance.
 */
package com.galtenor.kxqp.ui.minify.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.swipe.icon.IconLoader;
import com.galtenor.kxqp.ui.AppOperator;
import com.galtenor.kxqp.ui.minify.callback.OperationListener;
import com.galtenor.kxqp.util.AppInstaller;
import com.galtenor.kxqp.util.BlueThemeUtil;
import com.galtenor.kxqp.util.DisplayUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ScreenUtils;
import com.galtenor.kxqp.util.ViewUtil;

public class RoofViewController {
    public interface Callback {
        void onAction(int action);
        void onItemClick(int x, int y, int position);
    }

    /**
     * Column 0 to 2 chosen by the last onTouchMove, or -1 when none; reset to -1 whenever a hide
     * goes through updateFlags.
     */
    private int selectedIndex = -1;
    private static RoofViewController instance;
    private View roofView;
    private ViewGroup buttonContainer;
    /**
     * Bit 16 shows the bar, and if set when the view is first inflated the text view replaces the
     * button row; bit 2 shows it with buttons disabled for drag selection; bit 4 hides it and
     * clears everything; bit 8 is set internally while a drag is within the bar's height.
     */
    private int flags;//上层点击进入退出标志位
    private AppOperator operator;

    /**
     * Slides by the layout-params height rather than the measured size: hiding runs from 0 to
     * -height and showing from -height to 0, so with a height of 200 px the bar enters from fully
     * above the top edge. show must set the params before calling this.
     */
    private Animator createSlideAnimator(View view, boolean hide) {
        AnimatorSet set = new AnimatorSet();
        int height = view.getLayoutParams().height;
        Log.d("RoofTouch", "height:" + height);
        int total = -height;
        int start = 0;
        int end = total;
        if (!hide) {
            start = total;
            end = 0;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", start, end);
        set.play(animator);
        set.setDuration(200);
        return set;
    }

    /**
     * Inflates and caches the bar on the first call only, so the flags at that moment decide the
     * layout. With bit 16 clear, the button row is shown and its three icons set; otherwise only
     * the text view is visible. Later calls return the cached view until updateFlags drops it on
     * hide.
     */
    private View getRoofView(final Context context) {
        if (roofView == null) {
            roofView = ResourceUtil2.inflate(context, R.layout.minify_roof_view);
            Log.d("createRoof", "" + SwipeConfig.getSwipeMode(context));
            ViewUtil.setBackgroundResource(roofView, BlueThemeUtil.getDrawableId(context, "add_title_bg"), "roofView");
            roofView.setTag("RoofView");
            View tv = roofView.findViewById(R.id.useless);
            tv.setVisibility(View.GONE);
            buttonContainer = roofView.findViewById(R.id.useful);
            buttonContainer.setVisibility(View.GONE);
            if ((this.flags & 16) == 0) {
                buttonContainer.setVisibility(View.VISIBLE);
                TextView deleteIcon = roofView.findViewById(R.id.deleteApp);
                TextView updateIcon = roofView.findViewById(R.id.modifyName);
                TextView shortcutIcon = roofView.findViewById(R.id.shortcut);
                setButtonIcon(context, "minify_modify_selector", updateIcon);
                setButtonIcon(context, "minify_del_selector", deleteIcon);
                setButtonIcon(context, "minify_add_selector", shortcutIcon);
            } else {
                tv.setVisibility(View.VISIBLE);
            }
        }
        return roofView;
    }

    /**
     * The second null check inside the class lock stops two threads that both passed the first
     * check from creating two instances.
     */
    public static RoofViewController getInstance() {
        if (instance == null) {
            synchronized (RoofViewController.class) {
                if (instance == null) {
                    instance = new RoofViewController();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces only the bits selected by mask and keeps the rest: with flags 0b01010, update
     * 0b00100 and mask 0b10110 the result is 0b00100 | 0b01000 = 0b01100. Bit 16 wins over 2, and
     * 2 over 4, so one branch runs at most. A null context stores the flags but changes nothing on
     * screen.
     */
    private void updateFlags(Context context, int update, int mask) {
        int result = (update & mask) | (this.flags & ~mask);
        this.flags = result;
        if (context == null) {
            return;
        }
        if ((result & 16) != 0) {
            show(context);
        } else if ((result & 2) != 0) {
            show(context);
            setChildrenEnabled(false);
        } else if ((result & 4) != 0) {
            // Exceptions while hiding are logged so the reset below still runs.
            try {
                hide(context);
            } catch (Exception e) {
                Log.d("RootView", "remove view error:" + e);
            }
            // Dropping the cached view makes the next show inflate afresh, so a different bit-16
            // state can pick the other layout.
            roofView = null;
            flags = 0;
            buttonContainer = null;
            selectedIndex = -1;
        }
    }

    /**
     * Resolves the drawable by name in the context's own package and sizes it to 43 dp square;
     * setCompoundDrawables draws with the drawable's current bounds, so setBounds must come first.
     */
    private void setButtonIcon(Context context, String resName, TextView textView) {
        int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        Drawable drawable = context.getResources().getDrawable(resId);
        int dimen = DisplayUtil.dipToPx(context, 43.0F);
        drawable.setBounds(0, 0, dimen, dimen);
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Entering adds the full-screen flag only when the device has no navigation bar, but always
     * adds layout-no-limits; leaving clears both. Contexts that are not an Activity are ignored.
     */
    private void setActivityFullScreen(Context context, boolean fullScreen) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (fullScreen) {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                if (!IconLoader.hasNavigationBar(activity)) {
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                }
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    private void setChildrenEnabled(boolean enabled) {
        if (buttonContainer != null) {
            for (int i = 0; i < buttonContainer.getChildCount(); i++) {
                setChildEnabled(enabled, i);
            }
        }
    }

    /**
     * A failure on one child, such as a null from an index past the child count, is logged instead
     * of thrown so the loop in setChildrenEnabled carries on.
     */
    private void setChildEnabled(boolean enabled, int i) {
        try {
            buttonContainer.getChildAt(i).setEnabled(enabled);
        } catch (Exception e) {
            Log.d("RoofView", "find view error:" + e);
        }
    }

    private void show(Context context) {
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        setActivityFullScreen(context, true);
        Activity activity = (Activity) context;
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
        ScreenUtils.setFullScreenWindowLayoutInDisplayCutout(window);
        int height = (int) context.getResources().getDimension(R.dimen.add_title_height);
        int statusHeight = DisplayUtil.getStatusBarHeight(context);
        // Width -1 is MATCH_PARENT, and the height adds the status bar height to the title
        // dimension so the bar also covers the status bar area.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(-1, statusHeight + height);
        View view = getRoofView(context);
        ViewUtil.setBackgroundResource(this.roofView, BlueThemeUtil.getDrawableId(context, "add_title_bg"), "roofView");
        view.setLayoutParams(params);
        // Removing first keeps addView from throwing when the cached view is still attached to
        // a decor view. Re-adding also puts it on top.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        decorViewGroup.addView(view);
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
        // show clips the content root to its padding while hide turns that off again; both clear
        // fitsSystemWindows on it.
        rootView.setFitsSystemWindows(false);
        rootView.setClipToPadding(true);
        Animator slideDown = createSlideAnimator(this.roofView, false);
        slideDown.start();
    }

    private void hide(Context context) {
        if (roofView == null || context == null || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        final ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
        rootView.setFitsSystemWindows(false);
        rootView.setClipToPadding(false);
        setActivityFullScreen(context, false);
        // the field is cleared right after hiding, so keep the view being removed
        final View hidingView = roofView;
        Animator slideUp = createSlideAnimator(hidingView, true);
        slideUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                decorViewGroup.removeView(hidingView);
            }
        });
        slideUp.start();
    }

    /**
     * Only bits 2, 4 and 16 (mask 0b10110) can be changed from outside; bit 8 stays under
     * onTouchMove's control.
     */
    public void setFlags(Context context, int flags) {
        updateFlags(context, flags, 0b10110);
    }

    /**
     * Acts only while the bar exists and bit 2 is set, and returns true only when a column is
     * chosen. Moving below the bar clears bit 8 and disables every button, leaving selectedIndex
     * at -1.
     */
    public boolean onTouchMove(int moveRawX, int moveRawY) {
        if (roofView != null && (this.flags & 0b010) != 0) {
            int height = roofView.getHeight();
            int width = roofView.getWidth();
            int itemWidth = width / 3;
            selectedIndex = -1;
            Log.d("RoofTouch", "moveRawY:" + moveRawY + "  moveRawX:" + moveRawX + "  height:" + height + " width:" + width);
            if (moveRawY <= height) {
                flags |= 0b01000;
                // Columns are found by ceiling and shifted down by one: with width 900 each column
                // is 300, so x 450 gives ceil(1.5) - 1 = 1, x 0 gives -1 (no column), and x 950
                // gives 3, capped to 2.
                selectedIndex = Math.min(2, (int) Math.ceil(((float)moveRawX) / itemWidth) - 1);
                Log.d("RoofTouch", "viewFlag:" + flags + "  childAt:" + selectedIndex);
                if ((flags & 0b01000) != 0 && selectedIndex >= 0) {
                    setChildrenEnabled(false);
                    setChildEnabled(true, selectedIndex);
                    return true;
                } else {
                    setChildrenEnabled(false);
                }
            } else if ((flags & 0b01000) != 0) {
                flags &= ~0b01000;
                setChildrenEnabled(false);
            }
        }
        return false;
    }

    /**
     * Position 0 installs, 1 launches and 2 deletes the app; a negative or other position, or a
     * null callback or app, returns false without starting anything. The listener forwards a
     * phase-one result of 2 as action 0, a phase-two result of 2 as action 2, and any phase-three
     * result as action 1.
     */
    public boolean performAction(Context context, Callback callback, GaltenorAppInfo appInfo, int position) {
        if (callback == null || appInfo == null || position < 0) {
            return false;
        }
        AppOperator operator1 = getOperator();
        OperationListener listener = new OperationListener() {
            @Override
            public void onPhaseOne(int result) {
                if (result == 2) {
                    callback.onAction(0);
                }
            }

            @Override
            public void onPhaseTwo(int result) {
                if (result == 2) {
                    callback.onAction(2);
                }
            }

            @Override
            public void onPhaseThree(int result) {
                callback.onAction(1);
            }
        };
        if (position == 0) {
            AppInstaller installer = new AppInstaller();
            installer.install(appInfo, context, listener);
        } else if (position == 1) {
            operator1.launch(appInfo, context, listener);
        } else if (position == 2) {
            operator1.delete(appInfo, context, listener);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reports the centre of the selected column, e.g. width 900 and index 2 give x = 600 + 150 =
     * 750, with y at half the bar height. Returns false unless a drag is inside the bar with a
     * column chosen.
     */
    public boolean notifySelection(Callback callback) {
        if (callback != null && (flags & 0b01000) != 0 && roofView != null && selectedIndex >= 0) {
            int itemWidth = roofView.getWidth() / 3;
            int x = selectedIndex * itemWidth + itemWidth / 2;
            callback.onItemClick(x, roofView.getHeight() / 2, selectedIndex);
            return true;
        }
        return false;
    }

    /**
     * Created lazily and reused by performAction for launch and delete, while install builds a new
     * AppInstaller on each call.
     */
    public AppOperator getOperator() {
        if (operator == null) {
            operator = new AppOperator();
        }
        return operator;
    }

}
