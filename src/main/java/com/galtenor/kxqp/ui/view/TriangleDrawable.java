/*
 * Fills a triangle spanning the drawable's bounds in one color. The apex sits at the top centre
 * for Gravity.TOP or at the bottom centre for Gravity.BOTTOM, and any other gravity leaves the
 * path empty so nothing is drawn.
 */
package com.galtenor.kxqp.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;

public class TriangleDrawable extends Drawable {
    private Paint paint = new Paint();
    private Rect bounds;
    private Path path;
    private final PaintFlagsDrawFilter drawFilter;
    private final int gravity;
    public TriangleDrawable(int colorInt, int gravity)
    {
        super();
        paint.setAntiAlias(true);
        paint.setColor(colorInt);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Installed around each draw to turn on anti-aliasing and bitmap filtering; it clears no
        // flags.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.gravity = gravity;
    }

    @Override
    public void draw(Canvas canvas) {
        // The canvas's previous filter is saved here and restored at the end, so this filter does
        // not carry over to later drawing on the same canvas.
        DrawFilter previousFilter = canvas.getDrawFilter();
        canvas.setDrawFilter(drawFilter);
        bounds = getBounds();
        path = new Path();
        String content;
        if (bounds == null) {
            content = "rectf==null";
        } else {
            if (gravity == Gravity.TOP) {
                // The apex x is an integer midpoint, so bounds 0..21 give 10. With top 0 and
                // bottom 10 the points are (10,0), (0,10) and (21,10). The paint's default fill
                // style closes the shape from the last point back to the apex.
                path.moveTo((bounds.left + bounds.right) / 2, bounds.top);
                path.lineTo(bounds.left, bounds.bottom);
                path.lineTo(bounds.right, bounds.bottom);
            } else if (gravity == Gravity.BOTTOM) {
                path.moveTo((bounds.left + bounds.right) / 2, bounds.bottom);
                path.lineTo(bounds.left, bounds.top);
                path.lineTo(bounds.right, bounds.top);
            }

            canvas.drawPath(path, paint); // 画此三角形

            Log.v("TriangleDrawable", "color:" + paint.getColor());
            content = "left:" + bounds.left + " right:" + bounds.right + "  bottom:" + bounds.bottom;
        }
        Log.v("TriangleDrawable", content);
        canvas.setDrawFilter(previousFilter);
    }


    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
