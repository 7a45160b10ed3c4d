package com.galtenor.kxqp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The send and receive bar of the data move: a filled bar with the percentage on it. */
public class CustomProgressGzp extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int height;
    private long progress;

    public CustomProgressGzp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeight(int height) {
        this.height = height;
        requestLayout();
    }

    public void setProgress(long progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public long getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (height > 0) {
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setColor(Color.parseColor("#dde4f0"));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(Color.parseColor("#6699ff"));
        canvas.drawRect(0, 0, w * progress / 100f, h, paint);
        paint.setColor(Color.parseColor("#353c4a"));
        paint.setTextSize(h * 0.7f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(progress + "%", w / 2f, h * 0.75f, paint);
    }
}
