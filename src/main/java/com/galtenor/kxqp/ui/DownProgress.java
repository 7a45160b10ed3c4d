package com.galtenor.kxqp.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * The bar of the APK download dialog.
 */
public class DownProgress extends ProgressBar {

    public DownProgress(Context context, AttributeSet attrs) {
        super(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal);
    }

    public void init() {
        setIndeterminate(false);
        setProgress(0);
    }

    /** A blue bar on a light grey track. */
    public void setBgBlueDrawable(Context context) {
        LayerDrawable bar = new LayerDrawable(new android.graphics.drawable.Drawable[]{
                new ColorDrawable(Color.parseColor("#DDDDDD")),
                new ClipDrawable(new ColorDrawable(Color.parseColor("#4B74C8")), Gravity.START, ClipDrawable.HORIZONTAL)});
        bar.setId(0, android.R.id.background);
        bar.setId(1, android.R.id.progress);
        setProgressDrawable(bar);
    }

    public void setProgress(int max, int current) {
        setMax(max);
        setProgress(current);
    }
}
