/*
 * Runs an APK download behind a progress dialog and hands the finished file to the system
 * installer. download() builds the dialog, registers a receiver for progress broadcasts, then
 * calls checkAndDownload. That call either finds a complete archive on disk, or sends a request
 * intent that starts the download. Progress broadcasts for the current apkUrl feed updateProgress,
 * which shows byte counts and rearms a stall check; at 100 the receiver unregisters itself and
 * calls installApk. One main-looper Handler and the shared timeoutTask field carry both the
 * 15-second no-progress check and the 6-second stall check, each replacing the other. Either
 * failure swaps the progress dialog for a retry dialog whose right button calls download again.
 */
package com.galtenor.kxqp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.galtenor.kxqp.IntentSender;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.CustomNoticeDialog;
import com.galtenor.kxqp.ui.DownProgress;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class DownProgressDialogUtil {
    /**
     * Built once on the first failure and reused after that, so its button callbacks keep the
     * context from that first call.
     */
    private Dialog errorDialog;
    /**
     * Replaced on every prepareDownload; its onFinish restarts the 15-second no-progress check.
     */
    public  FinishListener finishListener;
    CompleteListener listener;
    /**
     * Set true once a download request is sent, and false when the retry dialog appears or a
     * complete file is found; while true, checkAndDownload only shows a toast instead of sending
     * another request.
     */
    private boolean downloading;
    /**
     * The URL that the retry button passes back into download.
     */
    private String downloadUrl;
    private DownProgress progressView;
    private Dialog progressDialog;
    private TextView progressText;
    /**
     * Total byte count as a decimal string, set by the receiver before each updateProgress call
     * and parsed there as a float.
     */
    private String fileSize;

    private String getFileSize() {
        return fileSize;
    }

    private String apkUrl;// apk下载链接

    /**
     * Last reported percent; startTimeoutCheck resets it to 0, and the 15-second task shows the
     * retry dialog only if it is still 0.
     */
    private int currentProcess;
    /**
     * Bound to the main looper, so both timeout tasks run on the UI thread and may dismiss and
     * show dialogs.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public interface FinishListener {
        void onFinish();
    }

    public interface CompleteListener{
        void onComplete();
    }

    /**
     * Uses Downloads/apk on external storage when it is mounted, otherwise an "apk" folder in the
     * app's data directory, and creates the folder if needed; the result has no trailing
     * separator, so callers add File.separator.
     */
    public static String getApkDir(Context context) {
        String dir = null;
        // 判断SD卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            dir = Environment.getExternalStorageDirectory().getPath() + "/" +
                    Environment.DIRECTORY_DOWNLOADS + "/";
        } else {
            dir = context.getApplicationInfo().dataDir + "/";
        }
        dir += "apk";
        Log.v("path", "path:" + dir);
        File file = new File(dir);
        if(!file.exists()) {
            new File(dir).mkdirs();
        }
        return dir;
    }

    // 超时检测与进度停滞检测共用同一个任务
    private Runnable timeoutTask;
    /**
     * Cancels whichever check is pending, including a stall check, so only one timeout is ever
     * queued; progress above 0 in updateProgress replaces this task before it can fire.
     */
    private void startTimeoutCheck(Context context) {
        if (timeoutTask != null){
            handler.removeCallbacks(timeoutTask);
        }
        currentProcess = 0;
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                Log.d("DownProgressDialogUtil", "run: " + "currentProcess = " + currentProcess);
                if (currentProcess == 0 && progressDialog != null) {
                    progressDialog.dismiss();//取消进度条弹窗
                    showRetryDialog(context);
                }
            }
        };
        handler.postDelayed(timeoutTask, 15000L);
    }

    /**
     * 准备下载
     *
     * @param context 上下文
     * @param url     下载链接
     * @return 安装包已存在时返回true
     */
    private boolean prepareDownload(final Context context, final String url) {
        // The listener is set before checkAndDownload because every path through that call invokes
        // onFinish; any exception returns false, which makes download show the progress dialog.
        try {
            finishListener = new FinishListener() {
                @Override
                public void onFinish() {
                    Log.d("DownProgressDialogUtil", "finish: ");
                    startTimeoutCheck(context);
                }
            };
            boolean down = checkAndDownload(false, context);
            return down;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Makes a new dialog on each call and repoints progressView and progressText, so
     * updateProgress always writes into the most recent dialog.
     */
    private void createProgressDialog(Context context) {
        progressDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View view = LayoutInflater.from(context).inflate(R.layout.apk_download_dialog, null);
        progressDialog.setContentView(view);
        progressView = (DownProgress) (view.findViewById(R.id.downPrg));
        progressView.init();
        progressView.setBgBlueDrawable(context);
        progressText = (TextView) view.findViewById(R.id.down_text);
    }

    public String getApkUrl() {
        return apkUrl;
    }

    /**
     * Clears downloading first so that a retry through download sends a fresh request instead of
     * only showing a toast.
     */
    public void showRetryDialog(Context context) {
        downloading = false;
        String tips = context.getString(R.string.network_bad);
        String cancel = context.getString(R.string.exit_dialog_no);
        String sure = context.getString(R.string.retry_download);

        if (errorDialog == null) {
            errorDialog = CustomNoticeDialog.showCustomNoticeDialog(context, "", true, true,
                    tips, false, cancel, sure, new CustomNoticeDialog.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                                if (progressReceiver != null) {
                                    context.unregisterReceiver(progressReceiver);
                                    progressReceiver = null;
                                }
                                if(listener != null){
                                    listener.onComplete();
                                }
                            }
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            download(context, downloadUrl);
                        }
                    }, false, null);
        }

        // Shows the dialog only when it is not already on screen, and drops any pending timeout so
        // it cannot fire behind the dialog.
        if (errorDialog != null && !errorDialog.isShowing()) {
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.show();
            if (timeoutTask != null){
                handler.removeCallbacks(timeoutTask);
            }
        }
    }

    /**
     * Percent from the latest positive update; a stall task compares its own captured percent with
     * this value when it runs, not when it is posted.
     */
    private int currentPercent;

    /**
     * 如果下载过程中进度停止大于6s，失败
     * @param context 上下文
     * @param percent 下载进度百分比
     */
    public void updateProgress(Context context, int percent) {
        Log.d("DownProgressDialogUtil", "setDialogProgress--progressPercent=" + percent);
        int progressPercent = percent;
        Float size = 0f;
        String currentDown = "";  //已下载
        String totalNeedDown = "";  //总的大小
        // fileSize must be a numeric string here; parseFloat throws on null or non-numeric text,
        // and the receiver sets it just before each call.
        size = Float.parseFloat(getFileSize());
        Log.d("DownProgressDialogUtil", "size=" + getFileSize());
        float l = size * progressPercent / 100;
        float totalMegaBite = size / (1024 * 1024);
        totalNeedDown = String.format("%.1f", totalMegaBite) + "MB";
        if (l < 1024) {
            currentDown = String.format("%.0f", l) + "B";
        } else if (l >= 1024 && l < 1024 * 1024) {
            float kb = l / 1024;
            currentDown = String.format("%.0f", kb) + "KB";
        } else {
            float mb = l / (1024 * 1024);
            currentDown = String.format("%.1f", mb) + "MB";
        }
        progressView.setProgress(100, percent);
        currentProcess = percent;
        //进度停止时的超时取消下载逻辑
        if (progressPercent > 0) {
            if (timeoutTask != null){
                handler.removeCallbacks(timeoutTask);
            }
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    if (currentPercent > 0 && currentPercent != 100) {//currentPercent百分比非0或100
                        if (percent == currentPercent){//超过设定时间百分比未变
                            if (progressDialog != null) {
                                progressDialog.dismiss();//取消进度条弹窗
                                showRetryDialog(context);
                            }
                        }
                    }

                }
            };
            Log.d("DownProgressDialogUtil", "setDialogProgress: " + "postDelay 6000");
            handler.postDelayed(timeoutTask, 6000L);
            currentPercent = progressPercent;
        }
        progressText.setText(currentDown + "/" + totalNeedDown);
        // The listener fires and the dialog closes only if the dialog is still showing, so a
        // completed download found on disk, with no dialog shown, skips this block.
        if (progressPercent >= 100) {
            if (progressDialog != null && progressDialog.isShowing()) {
                if(listener != null){
                    listener.onComplete();
                }
                if (timeoutTask != null){
                    handler.removeCallbacks(timeoutTask);
                }
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The dialog is created before the Activity check, but it is shown only for a live Activity;
     * apkUrl is set before listenProgress so that the receiver's URL filter matches, and the
     * receiver is registered before prepareDownload because verifyDownloadedApk may broadcast 100
     * straight away.
     */
    public void download(final Context context, final String url) {
        Log.d("DownProgressDialogUtil", "toDownload: " + url);
        createProgressDialog(context);
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            setApkUrl(url);
            downloadUrl = url;
            listenProgress(context);
            boolean b = prepareDownload(context, url);
            // true means a complete file already exists, and the 100 broadcast leads to
            // installation without showing the dialog; otherwise the dialog cannot be dismissed by
            // the user, and the 15-second check is restarted, which also replaces the one queued
            // by onFinish.
            if(!b){
                progressDialog.setCancelable(false);//阻止关闭弹窗
                progressDialog.show();
                startTimeoutCheck(context);
            }
        }
    }

    /**
     * Non-null exactly while registered; listenProgress and the cancel button use it as that flag.
     */
    private BroadcastReceiver progressReceiver;

    /** Follows the download service's progress of this APK; once it is whole, hands it to the installer. */
    private void listenProgress(final Context context) {
        // Keeps a single registration across retries.
        if (progressReceiver != null) {
            return;
        }
        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // A finishing Activity unregisters the receiver so that later broadcasts do not
                // update its dialogs.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    context.unregisterReceiver(this);
                    progressReceiver = null;
                    return;
                }
                // Ignores progress for any other URL; TextUtils.equals also treats two nulls as
                // equal.
                if (!TextUtils.equals(apkUrl, intent.getStringExtra("urlpath"))) {
                    return;
                }
                String apk = getApkDir(context) + File.separator + intent.getStringExtra("filename");
                // Prefers the size extra and falls back to the local file's length in bytes, which
                // is what the on-disk 100 broadcast relies on, since it carries no size.
                fileSize = intent.hasExtra("size") ? intent.getStringExtra("size") : String.valueOf(new File(apk).length());
                int percent = intent.getIntExtra("progress", 0);
                updateProgress(context, percent);
                // Unregisters before installing so that a repeated 100 broadcast cannot start a
                // second install.
                if (percent >= 100) {
                    context.unregisterReceiver(this);
                    progressReceiver = null;
                    installApk(context, apk);
                }
            }
        };
        // The action matches the one verifyDownloadedApk sends; the RECEIVER_NOT_EXPORTED flag on
        // API 33+ limits delivery to broadcasts from within the app.
        IntentFilter filter = new IntentFilter(context.getPackageName() + ".download.progress");
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(progressReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(progressReceiver, filter);
        }
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /**
     * Marks the download as running, then sends the request intent restricted to this package,
     * with the file name, target folder and URL, and shows a toast.
     */
    public void sendCompleteBroadcast(String link, Context mainActivity) {
        downloading = true;//下载ing
        Intent localIntent = new Intent(mainActivity.getPackageName() + ".action.dcomp");
        String apkName = link.substring(link.lastIndexOf("/") + 1);
        // Names longer than 50 characters keep their first 51, e.g. a 60-character name becomes 51
        // characters.
        if (apkName != null && apkName.length() > 50) {
            apkName = apkName.substring(0, 51);
        }
        Log.d("DownProgressDialogUtil", "apkName = " + apkName);
        localIntent.putExtra("filename", apkName);
        localIntent.putExtra("isShowUpatePrompt", false);
        localIntent.putExtra("filepath", getApkDir(mainActivity));
        localIntent.putExtra("urlpath", link);
        localIntent.putExtra("type", "apk");
        localIntent.setPackage(mainActivity.getPackageName());
        IntentSender.send(mainActivity, localIntent);
        Toast.makeText(mainActivity, R.string.downloading, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Returns true only when a complete archive is already on disk; every path calls
     * finishListener.onFinish, and the two network branches send the same request and differ only
     * in their log line.
     */
    public boolean checkAndDownload(boolean isWifi, Context context) {
        String apkUrl = getApkUrl();

        if (verifyDownloadedApk(apkUrl, context)) {// 已存在完整的安装包
            Log.v("DownProgressDialogUtil", "apkIsExits");
            if (finishListener != null) {
                finishListener.onFinish();
            }

            return true;
        }
        if (downloading) {
            Toast.makeText(context, R.string.downloading, Toast.LENGTH_SHORT).show();
            Log.v("DownProgressDialogUtil", "apkIsExits");
            if (finishListener != null) {
                finishListener.onFinish();
            }
            return false;
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (!(isWifi)) {//非wifi环境
                sendCompleteBroadcast(getApkUrl(), context);
                if (finishListener != null) {
                    finishListener.onFinish();
                }
                return false;
            } else {//wifi环境
                Log.d("DownProgressDialogUtil", "showDownDialog: isWifi");
                sendCompleteBroadcast(getApkUrl(), context);
                if (finishListener != null) {
                    finishListener.onFinish();
                }
                return false;
            }
        }
    }

    /**
     * On API 24+ the installer gets a content URI from the ".fileprovider" authority with read
     * permission; older versions get a file URI. It returns false if startActivity throws, for
     * example when no activity handles the intent.
     */
    public boolean installApk(Context ctx, String name) {
        Log.d("DownProgressDialogUtil", "installApk: " + name);
        Intent i = new Intent(Intent.ACTION_VIEW);
        File file = new File(name);
        Uri apkUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // NEW_TASK is needed because ctx may not be an Activity; addFlags keeps the read grant
            // that setFlags set.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            apkUri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
        } else {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            apkUri = Uri.fromFile(file);
        }
        i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        try {
            ctx.startActivity(i);
            Intent mINTENT = new Intent(ctx.getPackageName() + ".iconPackage.requestInstall");
            // Strips the last four characters of the full path, e.g. ".../apk/game.apk" becomes
            // ".../apk/game".
            mINTENT.putExtra("packageName", name.substring(0, name.length() - 4));
            ctx.sendBroadcast(mINTENT);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Looks for the file named after the URL's last path segment and opens it as a ZipFile, so an
     * archive that cannot be read counts as incomplete and returns false.
     */
    public boolean verifyDownloadedApk(String url, Context context) {

        String apkName = url.substring(url.lastIndexOf("/") + 1);
        String apk = getApkDir(context) + File.separator + apkName;
        File file = new File(apk);
        Log.v("DownProgressDialogUtil", apk);
        if (file.exists()) {
            try {
                ZipFile zipFile = new ZipFile(apk);
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            // A readable archive counts as done: this clears downloading and broadcasts progress
            // 100 so that the receiver shows the size and installs the file.
            downloading = false;
            Intent intent = new Intent(context.getPackageName() + ".download.progress");
            intent.putExtra("progress", 100);
            // Uses the apkUrl field, which the receiver filters on; in the checkAndDownload path
            // it equals the url parameter.
            intent.putExtra("urlpath", apkUrl);
            intent.putExtra("filename", apkName);
            Log.e("DownProgressDialogUtil", "sendBroadcast(intent)--url=" + apkUrl + ",  filename=" + apkName);
            context.sendBroadcast(intent);//发送下载百分比广播
            return true;
        } else {
            return false;
        }
    }
}
