package com.galtenor.kxqp.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * An on/off switch: a tap flips it and tells the listener. setToggle and setToggleIndrect set it
 * without telling.
 */
public class CustomToggleButton extends TextView implements View.OnClickListener {

    public interface OnSwitchButtonClickListener {
        void onSwitchButtonClick(CustomToggleButton btn, boolean on);
    }

    private boolean on;
    private OnSwitchButtonClickListener listener;

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
        show();
    }

    public void setOnSwitchButtonClickListener(OnSwitchButtonClickListener listener) {
        this.listener = listener;
    }

    public void setToggle(boolean on) {
        this.on = on;
        show();
    }

    public void setToggleIndrect(boolean on) {
        setToggle(on);
    }

    /** As a tap: flips and tells the listener. */
    public void performToggle() {
        setToggle(!on);
        if (listener != null) {
            listener.onSwitchButtonClick(this, on);
        }
    }

    @Override
    public void onClick(View v) {
        performToggle();
    }

    private void show() {
        setText(on ? "ON" : "OFF");
        setTextColor(Color.WHITE);
        setBackgroundColor(on ? 0xFF2E9E4F : 0xFF8A8A8A);
    }
}
