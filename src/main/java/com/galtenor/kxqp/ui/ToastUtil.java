package com.galtenor.kxqp.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galtenor.kxqp.main.R;

/**
 * One Toast is shared by all calls; it is shown from the main thread.
 */
public class ToastUtil {
    private static Toast toast;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Despite its name, this Runnable shows the toast.
     */
    private static final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            toast.show();
        }
    };

    public static int DEFAULT_DURATION = 2000;

    /**
     * 显示toast
     * @param code 文字标示
     */
    public static void showToastByCode(Context context, int code) {
        // Unknown codes leave strid at 0, which showToastById ignores.
        int strid = 0;
        if (code == 1) {
            strid = R.string.toast_adv_animation;
        } else if (code == 2) {
            strid = R.string.toast_deny_add;
        } else if (code == 3) {
            strid = R.string.toast_multi_overdue;
        }
        showToastById(context, strid, DEFAULT_DURATION);
    }

    /**
     * 显示Toast
     * @param context 上下文
     * @param rid 字符串id
     */
    public static void showToastById(Context context, int rid, int duration) {
        if (rid > 0) {
            showToast(context, context.getResources().getString(rid), duration);
        }
    }

    /**
     * 显示Toast
     * @param context 上下文
     * @param msg 字符串内容
     */
    public static void showToast(Context context, String msg, int duration) {
        // Removing the pending show means calls less than 100 ms apart result in a single toast
        // showing the last message. The Toast is created with the application context.
        handler.removeCallbacks(hideRunnable);
        if (toast != null) {
            toast.cancel();
            toast.setText(msg);
        } else {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }
        //延迟弹出
        handler.postDelayed(hideRunnable, 100);
    }

    public static void show(Context context, String msg) {
        showToast(context, msg, DEFAULT_DURATION);
    }

    public static void show(Context context, int rid) {
        showToastById(context, rid, DEFAULT_DURATION);
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showToast(Context context, int rid) {
        show(context, rid);
    }
}
