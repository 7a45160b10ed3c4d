package com.galtenor.kxqp.photo_selector.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PhotoHelper {

    /** Decodes the image file scaled down to about {@code width} x {@code height}; null when it can't be read. */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
