/*
 * Screen helpers: dp and sp to pixel conversion rounded to the nearest pixel, a white shadowed
 * text watermark drawn on a copy of a drawable resource, and lookups of screen size and status bar
 * height. The lookups cache their first result in static fields for the life of the process.
 * getScreenSize also feeds getScreenSizeText and CustomNoticeDialogUtil.adjustDialogWidth.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class DisplayUtil {


    public static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10dp at density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int spToPx(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * 给图片添加文字水印
     */
    public static Bitmap addWatermark(Context context, int bitMapId, String text) {
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), bitMapId);
        if (src != null && !TextUtils.isEmpty(text)) {
            // The watermark is drawn on a mutable copy, because Canvas needs a mutable bitmap and
            // decoded resources may be immutable. A null config falls back to ARGB_8888.
            Bitmap watermark = src.copy(src.getConfig() == null ? Bitmap.Config.ARGB_8888 : src.getConfig(), true);
            Canvas canvas = new Canvas(watermark);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            int color = Color.rgb(255, 255, 255);
            paint.setColor(color);
            paint.setTextSize(dipToPx(context, 12));
            paint.setShadowLayer(1f, 0f, 1f, Color.BLACK);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);

            // Multiplication runs before integer division. A 500x400 image gives x = 60 - 10 = 50
            // and a text baseline at y = 48 + 10 = 58.
            int xpos = src.getWidth() * 3 / 25 - 10;
            int ypos = src.getHeight() * 3 / 25 + 10;
            canvas.drawText(text, xpos, ypos, paint);
            return watermark;
        }
        return null;
    }

    static private String screenSizeText;

    public static String getScreenSizeText(Context context) {
        // The text is built once from the cached size and is never refreshed.
        if (screenSizeText != null) {
            return screenSizeText;
        }

        Point screenSize = getScreenSize(context);

        screenSizeText = screenSize.x + "," + screenSize.y;
        return screenSizeText;
    }

    static private Point screenSize;

    /**
     * The shared cached Point itself is returned, so callers must not modify it. Its size from the
     * first call stays in place after rotation.
     */
    public static synchronized Point getScreenSize(Context context) {
        if (screenSize != null) {
            return screenSize;
        }

        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);

        screenSize = new Point();
        wm.getDefaultDisplay().getSize(screenSize);

        return screenSize;
    }

    static private int statusBarHeight;
    /**
     * 得到状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        // Only a positive height is cached, so a result of 0 is looked up again on the next call.
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }
        int statusBarHeight = 0;
        Rect frame = new Rect();
        // A non-Activity context leaves frame.top at 0, which sends the lookup to the reflection
        // fallback.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        }
        statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            // Reads the internal status_bar_height dimen id by reflection and resolves it to
            // pixels. Any failure leaves the height at 0.
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int p = Integer.parseInt(field.get(o).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(p);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The local variable shadows the static field, so the class name is needed to store the
        // result in the cache.
        DisplayUtil.statusBarHeight = statusBarHeight;
        return statusBarHeight;
    }
}
