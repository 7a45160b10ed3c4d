package com.galtenor.kxqp.photo_selector.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.galtenor.kxqp.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The user's picture: picked through the system's image picker, scaled, and kept as a file in
 * the photo directory, where every screen that shows the avatar reads it.
 */
public class PhotoHelper {

    public interface PhotoCallback {
        void onSuccess(Bitmap icon);

        void onFailed(String error);
    }

    private static final PhotoHelper INSTANCE = new PhotoHelper();

    public static PhotoHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the system's image picker over {@code activity}; the picked image comes back decoded
     * to the callback. A headless fragment receives the picker's result, so the activity needs to
     * forward nothing.
     */
    public void pickPhoto(Activity activity, PhotoCallback callback) {
        PickFragment fragment = new PickFragment();
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, "photo_pick").commitNow();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        fragment.startActivityForResult(pick, 1);
    }

    public static class PickFragment extends Fragment {
        PhotoCallback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Activity activity = getActivity();
            activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            Uri uri = data == null ? null : data.getData();
            if (callback == null || resultCode != Activity.RESULT_OK || uri == null) {
                return;
            }
            Bitmap bitmap = null;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException | RuntimeException e) {
                LogUtil.debug("PhotoHelper", "pick " + uri + ": " + e);
            }
            if (bitmap == null) {
                callback.onFailed("can't read " + uri);
            } else {
                callback.onSuccess(bitmap);
            }
        }
    }

    /** The directory of the saved avatar, "usericon" plus the user id. */
    public static String getPhotoDir(Context context) {
        return new File(context.getFilesDir(), "photo").getPath();
    }

    /** The part of {@code src} from (x, y) on, scaled to width x height; src itself when nothing changes. */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height, int x, int y) {
        int w = src.getWidth() - x;
        int h = src.getHeight() - y;
        if (x == 0 && y == 0 && w == width && h == height) {
            return src;
        }
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / w, (float) height / h);
        return Bitmap.createBitmap(src, x, y, w, h, matrix, true);
    }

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

    /** Writes the bitmap as a PNG file {@code name} in {@code dir}. */
    public void saveBitmap(Bitmap bitmap, String dir, String name) {
        File folder = new File(dir);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.debug("PhotoHelper", "save " + name + ": " + e);
        }
    }
}
