/*
 * Draws one filled circle whose radius a Handler grows or shrinks by a fixed step every 50 ms.
 * startRippleAt grows it from a chosen point up to the screen diagonal. startRipple cancels any
 * growth and shrinks it around the screen centre down to zero, and fillRipple jumps straight to
 * full size. Both loops share the animating flag: once startRipple sets it, the growth loop stops
 * rescheduling. The listener is told on the second tick of a growth that began at zero, and again
 * when a shrink reaches zero.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.galtenor.kxqp.ui.animation.AnimationListener;
import com.galtenor.kxqp.util.DisplayUtil;
import com.galtenor.kxqp.util.BlueThemeUtil;

/**
 * 自定义水波纹控件
 */
public class RippleView extends View {

    private Context context;
    private int centerX;
    private int centerY;
    private int startX;
    private int startY;
    private float radius = 0f;
    // 增长步长
    private int growStep = 50;
    // 减少步长
    private int shrinkStep = 100;
    // 最大半径
    private int maxRadius;
    private boolean animating = false;
    private Paint paint;
    private AnimationListener animationListener;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Both steps are recomputed as 45 dp in pixels, replacing the field defaults; at density 2
        // each tick moves the edge by 90 px.
        growStep = DisplayUtil.dipToPx(context, 45);
        shrinkStep = DisplayUtil.dipToPx(context, 45);
        initPaint();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        radius = 0f;
        paint = new Paint();
        paint.setAntiAlias(true);// 设置抗锯齿
        int color = BlueThemeUtil.getColor(context, "ripple_launcher_color");
        paint.setColor(color);// 设置画笔颜色
        paint.setStyle(Paint.Style.FILL); // 设置画笔模式为填充
        paint.setAlpha(255);
        // As a side effect, getMax also stores the screen centre in centerX and centerY, which
        // startRipple later uses as its origin.
        maxRadius = getMax();
    }

    /**
     * 半径减小(大->小)
     */
    private void shrinkRadius() {
        radius -= shrinkStep;
        if (radius < 0) {
            radius = 0;
        }
        invalidate();
    }

    /**
     * 半径增大(小->大)
     */
    private void growRadius() {
        radius += growStep;
        if (radius > maxRadius) {
            radius = maxRadius;
        }
        invalidate();
    }

    /**
     * 计算屏幕对角线的长度，并记录屏幕中心点
     */
    private int getMax() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        // The diagonal is the longest distance between two screen points, so a circle this big
        // covers the whole screen from any origin on it. For 1080 x 1920 it is sqrt(1166400 +
        // 3686400), truncated to 2202 px.
        double max = Math.sqrt(Math.abs(Math.pow(screenHeight, 2) + Math.pow(screenWidth, 2)));
        return (int) max;
    }

    /**
     * 开始绘制
     */
    public void startRipple() {
        animating = true;
        // Removing pending grow messages and setting animating stops any growth in progress,
        // because case 0 reschedules only while animating is false.
        handler.removeMessages(0);
        startX = centerX;
        startY = centerY;
        //开始执行半径减小的动画
        shrinkRadius();
        // One shrink step has already run, and this message has no delay. From 2202 px in 90 px
        // steps the radius reaches zero after 25 steps, the first two back to back.
        handler.sendEmptyMessageDelayed(1, 0);
    }

    public void startRippleAt(int x, int y) {
        this.startX = x;
        this.startY = y;
        // The radius is not reset here, so growth continues from its current size. If animating is
        // still true from startRipple, only one grow step runs.
        handler.sendEmptyMessageDelayed(0, 0);
    }

    /**
     * 满屏
     */
    public void fillRipple() {
        // Unlike the animations, this sets full size at once, recomputes the centre as a side
        // effect and cancels no pending messages.
        radius = getMax();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // radius is a float, and both step methods keep it within 0 to maxRadius.
        canvas.drawCircle(startX, startY, radius, paint);
    }

    public void setStartAnimationLister(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The check runs before growing, so from radius 0 the first tick grows to one
                    // step and the second tick, about 50 ms later, fires onAnimationStart.
                    if (radius == growStep) {
                        if (animationListener != null) {
                            animationListener.onAnimationStart();
                        }
                    }
                    growRadius();
                    // Growth stops once the radius is clamped to maxRadius; from 0 with 90 px
                    // steps to 2202 px that takes 25 ticks, about 1.2 s.
                    if (radius < maxRadius && !animating) {
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 50);
                    }
                    break;
                case 1:
                    shrinkRadius();
                    if (radius > 0) {
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 50);
                    } else {
                        // animating is cleared only here, after a full shrink, so later
                        // startRippleAt calls can again grow continuously.
                        if (animationListener != null) {
                            animationListener.onAnimationEnd();
                        }
                        animating = false;
                    }
                    break;
            }

        }
    };
}
