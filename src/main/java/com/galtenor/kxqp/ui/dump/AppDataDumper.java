package com.galtenor.kxqp.ui.dump;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the app's private data (preferences, databases, files; no caches) to
 * {@code <external storage>/.<package>/dump/}, where a tester can read it.
 */
public class AppDataDumper {

    private final Activity activity;
    private final Context context;

    public AppDataDumper(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void dump() {
        final File from = context.getDataDir();
        final File to = new File(Environment.getExternalStorageDirectory(), "." + context.getPackageName() + "/dump");
        ThreadUtil.runInBackground(() -> {
            boolean done;
            try {
                copy(from, to);
                done = true;
            } catch (IOException e) {
                e.printStackTrace();
                done = false;
            }
            final String text = done ? activity.getString(R.string.app_data_dumped, to.getPath())
                    : activity.getString(R.string.app_data_dump_failed);
            ThreadUtil.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_LONG).show());
        });
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (from.getName().endsWith("cache")) {
                return;
            }
            to.mkdirs();
            String[] names = from.list();
            for (String name : names == null ? new String[0] : names) {
                copy(new File(from, name), new File(to, name));
            }
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
