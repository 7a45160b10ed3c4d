package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * An on/off switch that its screen flips with toggle(). With a key (setSpKey) it keeps its state
 * in prefs "toggle_button" under that key. State -1: never set.
 */
public class MyToggleButton extends TextView {

    private int state = -1;
    private String spKey;

    public MyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        show();
    }

    public void setSpKey(String key) {
        spKey = key;
        if (PrefsHelper.getBoolean(getContext(), "toggle_button", key, false)) {
            state = 1;
        }
        show();
    }

    public void toggle() {
        state = isOn() ? 0 : 1;
        if (spKey != null) {
            PrefsHelper.putBoolean(getContext(), "toggle_button", spKey, isOn());
        }
        show();
    }

    public boolean isOn() {
        return state == 1;
    }

    public int getState() {
        return state;
    }

    private void show() {
        setText(isOn() ? "ON" : "OFF");
        setTextColor(Color.WHITE);
        setBackgroundColor(isOn() ? 0xFF2E9E4F : 0xFF8A8A8A);
    }
}
