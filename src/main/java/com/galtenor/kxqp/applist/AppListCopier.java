package com.galtenor.kxqp.applist;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.util.IntentUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * For ROMs that hide the installed apps: copies an app list that a ROM's helper prepared to where
 * the model names it, and opens the system page where such a model lets the user allow this app.
 */
public class AppListCopier {

    public static String getRootPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/applist/";
    }

    /** Copies the files of {@code sourcePath} into {@code path}. */
    public static boolean copy(String searchPath, String sourcePath, String key, String value, Context context,
                               int mode, boolean overwrite, String path, String extra) {
        File[] files = new File(sourcePath).listFiles();
        if (files == null || path == null) {
            return false;
        }
        new File(path).mkdirs();
        for (File f : files) {
            File dst = new File(path, f.getName());
            if (dst.exists() && !overwrite) {
                continue;
            }
            try (InputStream in = new FileInputStream(f); OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Opens this app's page in the system settings.
     *
     * @param model the model as the help text names it, in lower case ("oppo r9"); empty when the
     *              model is unknown, and then nothing opens
     * @param finishAfter whether the calling screen closes once the page is open
     * @return whether the page opened
     */
    public static boolean openForModel(Activity activity, boolean finishAfter, String model) {
        if (TextUtils.isEmpty(model)) {
            return false;
        }
        try {
            activity.startActivity(IntentUtil.getAppSettingsIntent(activity.getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (finishAfter) {
            activity.finish();
        }
        return true;
    }
}
