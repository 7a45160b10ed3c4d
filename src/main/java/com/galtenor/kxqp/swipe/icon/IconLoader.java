package com.galtenor.kxqp.swipe.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Icons shipped in the assets under icon/, by file name; null when there is none.
 */
public class IconLoader {

    public static Bitmap getBitmap(Context context, String name) {
        try (InputStream in = context.getAssets().open("icon/" + name)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
