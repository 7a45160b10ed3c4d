package com.galtenor.kxqp.ui.multiple;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * The panel that shows which clone is starting (its icon and name) over the lock screen's root
 * while the engine starts it.
 */
public class MultiAccountManager {

    private static final MultiAccountManager INSTANCE = new MultiAccountManager();
    private TextView panel;
    private GaltenorAppInfo appInfo;

    public static MultiAccountManager getInstance() {
        return INSTANCE;
    }

    public void show(Context context, View root, String appName) {
        hide();
        if (!(root instanceof ViewGroup)) {
            return;
        }
        panel = new TextView(context);
        panel.setTag("MultiAccountPanel");
        panel.setText(appName);
        panel.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams lp = root instanceof FrameLayout
                ? new FrameLayout.LayoutParams(-1, -1) : new LinearLayout.LayoutParams(-1, -1);
        ((ViewGroup) root).addView(panel, lp);
    }

    public void setAppInfo(GaltenorAppInfo appInfo) {
        this.appInfo = appInfo;
    }


    public void setIcon(Context context, Drawable icon) {
        if (panel != null && icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            panel.setCompoundDrawables(null, icon, null, null);
        }
    }


    public void hide() {
        if (panel != null && panel.getParent() != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        panel = null;
    }
}
