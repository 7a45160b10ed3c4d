package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The feed's pager.
 */
public class CustomNullViewPager extends ViewPager {

    public CustomNullViewPager(Context context) {
        super(context);
    }

    public CustomNullViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
