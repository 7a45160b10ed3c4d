/*
 * Routes a request to start a game by its numeric game type, then shows a launch animation window,
 * a lock screen, a Google services dialog or a splash ad before handing the start to PlatSdk.
 * startApp is the main entry: it stores fromShortCut, may start checkAnimation early, and switches
 * type 1 to startGameIfInstalled, 2 to launchInstalledApp, 3 to launchOrInstallApp and 5 to
 * handleVipStart. Several of these paths end in startGame, which moves to a background thread and
 * calls startGameInternal. startGameInternal can defer itself for 2.5 s through the main-thread
 * handler. launchApp is a second entry that installs and loads data first and then goes through
 * launchOrShowDialog. The flags set by setSkipDialog and setTimeFlags are read during these calls,
 * so they only take effect if set before them.
 */
package com.galtenor.kxqp.platforms;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.manager.AbiManager;
import com.galtenor.kxqp.splash.SplashActivity;
import com.galtenor.kxqp.splash.SplashAdManager;
import com.galtenor.kxqp.ui.GmsDialog;
import com.galtenor.kxqp.ui.multiple.MultiAccountManager;
import com.galtenor.kxqp.ui.view.LaunchWindow;
import com.galtenor.kxqp.util.AppPreparer;
import com.galtenor.kxqp.util.DataInstaller;
import com.galtenor.kxqp.util.DataLoader;
import com.galtenor.kxqp.util.FastLaunchChecker;
import com.galtenor.kxqp.util.FilePathHelper;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PreloadManager;
import com.galtenor.kxqp.util.StartCheckUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.ui.ToastUtil;
import com.galtenor.kxqp.util.UpdatePlan;
import com.galtenor.kxqp.util.WaitTimeHelper;
import com.galtenor.kxqp.appmanager.AppInfoManager;
import com.galtenor.kxqp.pay.CyclePayUtil;
import com.galtenor.kxqp.avds.interstitial.InterstitialAdHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

//该类只处理游戏唤起逻辑
public class AppLaunchDispatcher {

    /**
     * What arrives after the delay set in launchAppAnimation: the launch window is dismissed and
     * the multi-account view hidden, so a window that was never closed elsewhere still goes away.
     */
    private static final int MSG_LOCK_USER = 2;
    /**
     * Sent by startGameInternal with the GaltenorAppInfo in obj, 2500 ms later, to retry a start
     * that could not go ahead yet.
     */
    private static final int MSG_DELAY_START = 7;
    /**
     * Bound to the main looper, so both messages are handled on the UI thread whatever thread sent
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOCK_USER: {
                    LaunchWindow.getInstance().setAnimating(false).dismiss();
                    MultiAccountManager.getInstance().hide();
                    break;
                }

                case MSG_DELAY_START: {
                    LogUtil.debug(TAG_START, "handleMessage: MSG_DELAY_START");
                    try {
                        // The flag file in the app's data directory is removed before the retry; a
                        // failure here is only printed and does not stop the retry.
                        File file = new File(context.getApplicationInfo().dataDir + "/" + FilePathHelper.getInstance().getFlagFileName());
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A message with no appInfo in obj is dropped without a start.
                    GaltenorAppInfo appInfo = (GaltenorAppInfo) msg.obj;

                    if (appInfo != null) {
                        // downloadBottom is passed as checkUpdate, so the next call checks again
                        // only while the path still counts as downloadBottom; once it does not,
                        // startGameInternal goes ahead without checking isPtLoaded again.
                        boolean downloadBottom = ChannelInfo.isDownloadBottom(appInfo.getPath());
                        startGameInternal(appInfo, downloadBottom);
                    }
                }
            }
        }
    };
    private final Context context;
    /**
     * Set by startApp on every call that gets past its null checks; read later by handleVipStart
     * and by startLockActivity, which forwards it in the lock intent.
     */
    private boolean fromShortCut;
    /**
     * Set through setSkipDialog; lets startGameInternal bypass the lock activity, is passed to
     * LaunchWindow, and makes showGmsDialog set PlatSdk's skipGmsDialog, which this class only
     * ever sets to true.
     */
    private boolean skipDialog;
    /**
     * Always timeOk || interstitialOk, as computed in setTimeFlags; checkAnimation uses it to
     * allow the animation even for an app that is already running.
     */
    private boolean anyTimeOk;
    /**
     * Together with interstitialOk, decides which splash extras handleVipStart adds.
     */
    private boolean timeOk;
    private boolean interstitialOk;
    private static final String TAG_START = "DispatchAppStarted";
    /**
     * The latest auto-dismiss task posted by launchWindowAnimation, kept so the next call can
     * cancel it before posting its own.
     */
    private Runnable hideRunnable;

    public AppLaunchDispatcher(Context context) {
        this.context = context;
    }

    /**
     * 启动游戏逻辑
     *
     * @param dstatus 游戏存在状态
     */
    private void startGameIfInstalled(GaltenorAppInfo appinfo, int dstatus) {
        LogUtil.debug(TAG_START, "handleStartAppSwitch1: " + appinfo.cid + ", " + dstatus);
        // Only cid 0 with dstatus 1 (downloaded) or 8 (added from the device) and an existing
        // non-empty path reaches startGame; anything else is ignored without a log of why.
        if (appinfo.cid == 0) {
            if ((dstatus == 1 || dstatus == 8)
                    && (appinfo.getPath() != null)
                    && (appinfo.getPath().length() > 0)
                    && (new File(appinfo.getPath()).exists())) {
                LogUtil.debug(TAG_START, "handleStartAppSwitch1: startGame");
                startGame(appinfo);
            }
        }
    }

    /**
     * 显示加载动画
     */
    private void checkAnimation(GaltenorAppInfo appInfo, View view) {
        // Same check with wxRuning false, which lets an already-running app get the unlocked
        // animation when anyTimeOk is set.
        checkAnimation(appInfo,view,false);
    }

    /**
     * The decision runs on a background thread, and only the window work is posted back to the UI
     * thread. Case by case: app not running and the lock required, not safe, anyTimeOk false gives
     * the locked window; running with anyTimeOk false shows nothing; running with anyTimeOk true
     * shows the unlocked window unless wxRuning is true.
     */
    private void checkAnimation(GaltenorAppInfo appInfo, View view, boolean wxRuning) {
        LogUtil.debug(TAG_START, "checkAnimation: reInstall = false, null, " + Thread.currentThread().getName());

        Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                // The task runs later on another thread, so context is checked here rather than by
                // the caller.
                if (context == null) {
                    return;
                }
                boolean ptLoaded = ChannelInfo.isPtLoaded();
                boolean running = false;
                if (ptLoaded) {
                    boolean apkUpdated = StartCheckUtil.getInstance().needsUpdate(context, appInfo);
                    boolean fakeRunStatus = PlatSdk.getInstance()
                            .isAppRunning(context, appInfo.getAppPackageName(), appInfo.getUid());
                    LogUtil.debug(TAG_START, "checkAnimation: " + apkUpdated + ", " + fakeRunStatus);
                    // running is true only when the platform is loaded, no update is needed and
                    // PlatSdk reports the app running for this uid; an app with a pending update
                    // is treated as not running.
                    running = !apkUpdated && fakeRunStatus;
                }

                LogUtil.debug(TAG_START, "checkAnimation: "
                        + "ptLoaded = " + ptLoaded
                        + ", isRalArm64 = " + appInfo.isRalArm64()
                        + ", running = " + running
                        + ", timeIsOk = " + anyTimeOk);
                // Because running is always false when ptLoaded is false, this value is simply
                // !running.
                boolean needLockUser = !ptLoaded || !running;
                if (needLockUser || anyTimeOk) {
                    boolean lockEnabled = LaunchWindow.getInstance().needLockUser(context);
                    Runnable postTask;
                    // The locked variant is chosen only when the app is not safe, LaunchWindow
                    // asks for a lock, and anyTimeOk is false.
                    if (appInfo.getSafe() || !lockEnabled || anyTimeOk) {
                        // Skips the window for a running app unless anyTimeOk is set and wxRuning
                        // is false; for an app that is not running the window always shows here.
                        if (!(running && (wxRuning || !anyTimeOk))) {
                            postTask = new Runnable() {
                                @Override
                                public void run() {
                                    launchWindowAnimation(appInfo, view, false);
                                }
                            };
                            ThreadUtil.runOnUiThread(postTask);
                        }
                    } else {
                        postTask = new Runnable() {
                            @Override
                            public void run() {
                                launchWindowAnimation(appInfo, view, true);
                            }
                        };
                        ThreadUtil.runOnUiThread(postTask);
                    }
                }
            }
        };
        LogUtil.debug(TAG_START, "checkAnimation: " + Thread.currentThread().getName());
        ThreadUtil.runInBackground(checkTask);
    }

    /**
     * Starts the lock screen by action name, limited to this app's package; the extras carry
     * enough to start the app afterwards, including withPlugin and fromShortCut.
     */
    private void startLockActivity(Context context, GaltenorAppInfo appinfo) {
        Intent intent = new Intent("show_lock_app");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            intent.setPackage(context.getPackageName());
        }
        Bundle bundle = new Bundle();

        bundle.putString("path", appinfo.getPath());
        bundle.putString("packageName", appinfo.getAppPackageName());
        bundle.putString("iconPath", appinfo.getIconPath());
        bundle.putInt("uid", appinfo.getUid());
        bundle.putBoolean("withPlugin", appinfo.withPlugin);
        bundle.putBoolean("fromShortCut", fromShortCut);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Shortcut starts and super VIP users go straight to startGameNew; everyone else goes through
     * the background task below, which may show a splash screen first.
     */
    private void handleVipStart(GaltenorAppInfo appInfo) {
        LogUtil.debug(TAG_START, "handleStartAppSwitch5: " + Thread.currentThread().getName()
                + ", appInfo is null = " + (appInfo == null));
        if (context == null || appInfo == null) {
            return;
        }
        final Context applicationContext = context.getApplicationContext();
        if (fromShortCut) {
            startGameNew(appInfo);
        } else {
            boolean pathEmpty = TextUtils.isEmpty(appInfo.getPath());
            LogUtil.debug(TAG_START, "handleStartAppSwitch5: empty = " + pathEmpty);
            // The path is looked up in the channel config by package name and checked again,
            // because the config may have no entry either.
            if (pathEmpty) {//当我的游戏启动时候为空，那么现在根据包名给出配置文件里面的路径
                String path = ChannelInfo.getInstance().getConfigPath(appInfo.getAppPackageName());
                appInfo.setPath(path);
                pathEmpty = TextUtils.isEmpty(appInfo.getPath());//path还是为空么？
            }
            final boolean isSuperVip = CyclePayUtil.isSuperVip(applicationContext);
            LogUtil.debug(TAG_START, "handleStartAppSwitch5: isSuperVip = " + isSuperVip
                    + ", empty = " + pathEmpty);
            if (isSuperVip) {
                startGameNew(appInfo);
            } else {
                LogUtil.debug(TAG_START, "handleStartAppSwitch5: 11111111");
                // Copied into a final local so the anonymous Runnable can read it.
                final boolean pathEmptyFinal = pathEmpty;
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // When the path is still empty after the config lookup, this task does
                        // nothing and the game is not started.
                        if (!pathEmptyFinal) {
                            // The callback is registered before the splash screen is started, so
                            // its onFinish continues with startGameNew.
                            SplashAdManager.getInstance().setCallback(new SplashAdManager.SplashAdCallback() {
                                @Override
                                public void onFinish() {
                                    startGameNew(appInfo);
                                }
                            });
                            Intent intent = new Intent(context, SplashActivity.class);
                            Log.d(TAG_START, "run: timeIsOk=" + timeOk + ", " + interstitialOk);
                            // flag counts the ad kinds requested. Example: timeOk true and
                            // interstitialOk false gives flag 1 and a splash with only "position"
                            // = 2; both false gives flag 0, and the game starts without any
                            // splash.
                            int flag = 0;
                            if (timeOk) {
                                flag++;
                                intent.putExtra("position", 2);
                            }
                            // The interstitial extra is added only when InterstitialAdHelper
                            // reports an ad ready, even if interstitialOk is set.
                            if (interstitialOk && InterstitialAdHelper.isReady(context)) {
                                flag++;
                                intent.putExtra("interstitial_position", 2);
                            }
                            if (flag == 0) {
                                startGameNew(appInfo);
                                return;
                            }
                            intent.putExtra("gamelib", appInfo.getAppPackageName());
                            intent.putExtra("user", appInfo.getUid());
                            intent.putExtra("gameid", appInfo.getGameId());
                            // The cast on the next line requires context to be an Activity on this
                            // path.
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, 0);//隐藏slash
                        }
                    }
                });
            }
        }
    }

    /**
     * @param dstatus google apk封装类型的游戏 是否已经安装
     *                已安装则直接启动
     *                未安装但是存在原始安装包则执行安装
     */
    private void launchOrInstallApp(GaltenorAppInfo appInfo, int dstatus) {
        // The notification id is the game id parsed as an int; a non-numeric id throws
        // NumberFormatException, which is outside the try below and reaches the caller.
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(Integer.parseInt(appInfo.getGameId()));

        try {
            PackageManager packageManager = context.getPackageManager();
            Intent it = packageManager.getLaunchIntentForPackage(appInfo
                    .getAppPackageName());

            // The install branch runs when the package has no launch intent, or when a forced
            // update is flagged and dstatus is not 5. Example: installed, forceUpdate true,
            // dstatus 1 goes to install; the same with dstatus 5 launches the app.
            if (it == null || (dstatus != 5 && appInfo.getForceUpdate())) {

                String orign = VersionManager.getInstance().getOriginApkPath(appInfo.getAppPackageName());
                File file = new File(orign);

                // Installing only happens when the origin apk recorded by VersionManager exists;
                // the installer is handed the file at appInfo.getPath().
                if (file.exists()) {//有原始安装包直接走安装逻辑
                    try {
                        Uri packageURI = Uri.fromFile(new File(appInfo.getPath()));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(packageURI,
                                "application/vnd.android.package-archive");
                        // The explicit installer component is tried first; if starting it throws,
                        // the catch below retries with a plain ACTION_VIEW intent that lets the
                        // system choose.
                        intent.setClassName(
                                "com.android.packageinstaller",
                                "com.android.packageinstaller.PackageInstallerActivity");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Uri packageURI = Uri.fromFile(new File(appInfo.getPath()));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(packageURI,
                                "application/vnd.android.package-archive");

                        context.startActivity(intent);
                    }
                    // The package, game id, path and start time of the pending install are kept in
                    // the "playTime" preferences.
                    SharedPreferences sp = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);

                    sp.edit().putString("installing_pkg", appInfo.getAppPackageName())
                            .putString("installing_gid", appInfo.getGameId())
                            .putString("installing_path", appInfo.getPath())
                            .apply();
                    sp.edit().putLong("installing_time", System.currentTimeMillis()).apply();
                }

                // A shortcut activity is finished in the install branch whether or not an
                // installer was started.
                if (context instanceof ShortCutActivity) {
                    Log.d(TAG_START, "handleStartAppSwitch3: ShortCutActivity finish");
                    ((ShortCutActivity) context).finish();
                }
            } else {
                context.startActivity(it);
                Activity activity = (Activity) context;
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Must run on the UI thread; callers reach it through ThreadUtil.runOnUiThread. The window is
     * dismissed 5 minutes later for packages WaitTimeHelper marks as long-wait, otherwise after
     * 100 seconds.
     */
    private void launchWindowAnimation(final GaltenorAppInfo app, View view, boolean needLockUser) {
        LogUtil.debug(TAG_START, "launchAnimationForApp: " + needLockUser
                + ", " + false);
        LaunchWindow.getInstance().setAppInfo(app)
                .setAnimating(true)
                .setLockUser(needLockUser)
                .setSkipDialog(skipDialog)
                .setView(view)
                .show(context, false);

        // Cancelling the previous timer means a second launch within the wait is not closed early
        // by the first launch's timer.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG_START, "run: LaunchWindowAnimation disMissDialog: ");
                LaunchWindow.getInstance().setAnimating(false).dismiss();
            }
        }, WaitTimeHelper.isLongWait(app.getAppPackageName()) ? TimeUnit.MINUTES.toMillis(5) : TimeUnit.SECONDS.toMillis(100));
    }

    /**
     * @see #startGameInternal(GaltenorAppInfo, boolean)
     */
    private void showGmsDialog(final Context context, final GaltenorAppInfo appInfo) {
        // Runs on the UI thread, posted by startGameInternal.
        if (context == null) {
            return;
        }

        LogUtil.debug(TAG_START, "showGmsDialog: " + appInfo);
        if (skipDialog) {
            PlatSdk.getInstance().skipGmsDialog = true;
        }

        // When the dialog is needed, the launch window is closed and the app starts only from the
        // dialog callback, whatever result it returns; otherwise the animation check and the start
        // happen at once.
        boolean showGmsDialog = ChannelInfo.needShowGmsDialog(context, appInfo);
        LogUtil.debug(TAG_START, "showGmsDialog: " + Thread.currentThread().getName());
        if (showGmsDialog) {//如果有显示gms对话框，那么可以不显示启动动画
            LogUtil.debug(TAG_START, "showGmsDialog: LaunchWindowAnimation disMissDialog: ");
            LaunchWindow.getInstance().setAnimating(false).dismiss();
            GmsDialog customDialog = new GmsDialog();
            customDialog.init(this.context);
            customDialog.show(appInfo.getAppPackageName(), appInfo.getUid(),
                    new GmsDialog.GmsDialogCallback() {

                        @Override
                        public void onResult(int result) {
                            // With wxRuning false, an app that is already running can still get
                            // the animation here when anyTimeOk is set.
                            checkAnimation(appInfo, null);
                            PlatSdk.getInstance().startAppNew(AppLaunchDispatcher.
                                    this.context, appInfo.getPath(),
                                    appInfo.getAppPackageName(), appInfo.getUid(),
                                    appInfo.withPlugin);
                        }
                    });
        } else {//如果没有gms 那么启动应用的同时，启动一个启动动画
            // wxRuning true: an already-running app gets no animation even when anyTimeOk is set.
            checkAnimation(appInfo, null, true);
            LogUtil.debug(TAG_START, "showGmsDialog: startAppNew "
                    + appInfo.getAppPackageName() + ", " + Thread.currentThread().getName());
            PlatSdk.getInstance().startAppNew(AppLaunchDispatcher.this.context, appInfo.getPath(),
                    appInfo.getAppPackageName(), appInfo.getUid(), appInfo.withPlugin);
        }
    }

    /**
     * With an origin apk present, the start goes through startGame like the other types. Without
     * one, the app is prepared on a background thread while the installed package is launched by
     * the system at the same time, without waiting for the preparation.
     */
    private void launchInstalledApp(final GaltenorAppInfo appInfo) {
        String orign = VersionManager.getInstance().getOriginApkPath(appInfo.getAppPackageName());
        File file = new File(orign);

        if (file.exists()) {//有原始安装包,直接启动
            startGame(appInfo);
        } else {
            final String pkgName = appInfo.getAppPackageName();
            //没有原始版本安装包的情况下，直接启动应用
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    ChannelInfo.getInstance().prepareApp(pkgName);
                }
            });
            try {
                PackageManager packageManager = context.getPackageManager();
                Intent it = packageManager.getLaunchIntentForPackage(appInfo
                        .getAppPackageName());

                // No launch intent means nothing is started and nothing is logged; exceptions in
                // this block are swallowed without a trace.
                if (it != null) {
                    context.startActivity(it);
                    if (context instanceof ShortCutActivity) {
                        Log.d(TAG_START, "handleStartAppSwitch2: ShortCutActivity finish");
                        ((ShortCutActivity) context).finish();
                    }
                }

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 在数据安装完成后继续处理启动流程
     */
    private void dataInstallLaunch(final Context context, final GaltenorAppInfo appInfo) {
        // Chains three asynchronous steps: data install, data load, then the launch. The install
        // result is only logged, so loading runs on failure too.
        DataInstaller.install(context, appInfo, new DataInstaller.InstallCallback() {
            @Override
            public void onResult(int result) {
                Log.d(TAG_START, "dataInstallLaunch onResult: " + result);
                DataLoader.load(context, appInfo.getAppPackageName(), appInfo.getUid(), new DataLoader.UiCallback() {
                    @Override
                    public void handleUI(int flag) {
                        Log.d(TAG_START, "dataInstallLaunch handleUI: flag = " + flag);
                    }

                    @Override
                    public void handleUIWithPkg(int flag, final String pkg) {
                        Log.d(TAG_START, "dataInstallLaunch handleUIWithPkg: " + flag + ", " + pkg);
                        // Only flag 1001 is acted on, by reporting result 0 for the package back
                        // to DataLoader.
                        if (flag == 1001) {
                            DataLoader.notifyResult(context, 0, pkg);
                        }
                    }
                }, new DataLoader.LaunchCallback() {
                    @Override
                    public void handleLaunch() {
                        Log.d(TAG_START, "dataInstallLaunch handleLaunch: ");
                        // checkWait returning true means it will call onContinue itself later;
                        // returning false means no wait is needed and the launch continues at
                        // once. Both routes end in launchOrShowDialog.
                        if (WaitTimeHelper.checkWait(context, appInfo, new WaitTimeHelper.WaitTimeCallback() {
                            @Override
                            public void onContinue() {
                                launchOrShowDialog(context, appInfo);
                            }
                        })) {
                            return;
                        }
                        launchOrShowDialog(context, appInfo);
                    }
                });
            }
        });
    }

    /**
     * 新版vip启动方式，内部调用{@link #startGame(GaltenorAppInfo)}
     */
    private void startGameNew(GaltenorAppInfo appInfo) {
        // Guards against a null appInfo before handing over to startGame; the logs bracket the
        // call.
        LogUtil.debug(TAG_START, "startGameNew: " + Thread.currentThread().getName());
        if (appInfo == null) {
            LogUtil.debug(TAG_START, "appInfo is null");
            return;
        }

        String pkgName = appInfo.getAppPackageName();
        LogUtil.debug(TAG_START, "startGameNew start " + pkgName);
        startGame(appInfo);
        LogUtil.debug(TAG_START, "startGameNew end " + pkgName);
    }

    /**
     * Unlike startGameInternal, this lock check is not bypassed by skipDialog, and the lock intent
     * leaves out withPlugin and fromShortCut.
     */
    private void launchOrShowDialog(Context context, final GaltenorAppInfo appInfo) {
        if (FastLaunchChecker.getInstance().needLock(context, appInfo)) {
            Intent intent = new Intent("show_lock_app");
            intent.setPackage(context.getPackageName());
            Bundle bundle = new Bundle();

            bundle.putString("path", appInfo.getPath());
            bundle.putString("packageName", appInfo.getAppPackageName());
            bundle.putString("iconPath", appInfo.getIconPath());
            bundle.putInt("uid", appInfo.getUid());
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            if (ChannelInfo.needShowGmsDialog(context, appInfo)) {//是否开启google服务
                final Context finalContext = context;
                // The dialog is built on the UI thread after the launch window and the
                // multi-account view are closed; the start waits for the dialog callback.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LaunchWindow.getInstance().setAnimating(false).dismiss();
                        MultiAccountManager.getInstance().hide();
                        GmsDialog customDialog = new GmsDialog();
                        customDialog.init(finalContext);
                        customDialog.show(appInfo.getAppPackageName(), appInfo.getUid(), new GmsDialog.GmsDialogCallback() {
                            @Override
                            public void onResult(int result) {
                                ThreadUtil.runSerial(new Runnable() {
                                    @Override
                                    public void run() {
                                        // launchAppAnimation only posts its check to a background
                                        // thread, so startAppInPlatform does not wait for the
                                        // window to appear.
                                        launchAppAnimation(finalContext, appInfo);
                                        startAppInPlatform(finalContext, appInfo);
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                ThreadUtil.runSerial(new Runnable() {
                    @Override
                    public void run() {
                        launchAppAnimation(context, appInfo);
                        startAppInPlatform(context, appInfo);
                    }
                });
            }
        }
    }

    /**
     * A failure in the fake-location setup is logged and swallowed so it cannot stop the launch
     * that follows.
     */
    private void preHandleWx(final GaltenorAppInfo appInfo) {
        try {
            handleWxFakeLocation(appInfo);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            Log.e(TAG_START, "asyncPreHandleWx = " + ignored.getMessage());
        }
    }

    /**
     * The unlocked window is shown when an update is needed or the app is not running for this
     * uid. The pending MSG_LOCK_USER is replaced, so the dismiss happens 5 minutes (long-wait
     * packages) or 60 seconds after the latest call.
     */
    private void launchAppAnimation(final Context context, final GaltenorAppInfo appInfo) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG_START, "launchAppAnimation instance = " + MultiAccountManager.getInstance());
                boolean apkUpdated = StartCheckUtil.getInstance().needsUpdate(context, appInfo);
                if (apkUpdated || !PlatSdk.getInstance().isAppRunning(context, appInfo.getAppPackageName(),
                        appInfo.getUid())) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LaunchWindow.getInstance().setAppInfo(appInfo)
                                    .setAnimating(true)
                                    .setLockUser(false)
                                    .show(context, false);
                            handler.removeMessages(MSG_LOCK_USER);
                            handler.sendEmptyMessageDelayed(MSG_LOCK_USER, WaitTimeHelper.isLongWait(appInfo.getAppPackageName())
                                    ? TimeUnit.MINUTES.toMillis(5) : TimeUnit.SECONDS.toMillis(60));
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置假定位时，部分操作需要提前做处理。
     */
    private void handleWxFakeLocation(GaltenorAppInfo appInfo) {
        if ("com.tencent.mm".equals(appInfo.getAppPackageName())) {
            // A non-null record from AppInfoManager for this uid and package counts as a fake
            // location having been used.
            boolean contains = AppInfoManager.getInstance().getFakeLocation(appInfo.getUid(), appInfo.getAppPackageName(), true) != null;
            LogUtil.debug(TAG_START, "asyncPreHandleWx: fakeLocationEnabled " + contains);
            //看看用户点击之前当前应用是否使用过假位置。
            if (contains) {
                //预先设置一次，后续如果需要不同的坐标在更新就行了
                PlatSdk.getInstance().initFakeLocation(context, appInfo.getAppPackageName(), appInfo.getUid());
                PlatSdk.getInstance().setFakeLocation(context, appInfo.getAppPackageName(), appInfo.getUid(),
                        false, 0, 0);
            }
        }
    }

    /**
     * Uses PlatSdk.startApp, which takes no withPlugin flag, unlike the startAppNew calls in
     * showGmsDialog.
     */
    private void startAppInPlatform(Context context, GaltenorAppInfo appInfo) {
        LogUtil.debug(TAG_START, "startApp = " + appInfo);
        PlatSdk.getInstance().startApp(context, appInfo.getPath(),
                appInfo.getAppPackageName(), appInfo.getUid());
    }

    /**
     * Prepares the app, then launches through AbiManager with dataInstallLaunch as the task. If
     * PreloadManager holds a pending update plan whose task it knows and whose version is not yet
     * handled, the launch waits for the preload's onReady instead.
     */
    public void launchApp(final Context context, final GaltenorAppInfo appInfo) {
        AppPreparer.prepare(context.getApplicationContext(), appInfo, false);

        final Runnable launchTask = new Runnable() {
            @Override
            public void run() {
                dataInstallLaunch(context, appInfo);
            }
        };

        UpdatePlan upl = PreloadManager.getInstance(context).getUpdatePlan();
        LogUtil.debug(TAG_START, "queueIdle: upl = " + upl);
        final PreloadManager plm = PreloadManager.getInstance(context);
        boolean launchNormal = true;
        if (upl != null && plm.isPending(context)) {
            // All three must hold: the plan has a task key, PreloadManager has that task, and the
            // plan's version is not yet handled.
            if (!TextUtils.isEmpty(upl.getTaskKey()) && plm.hasTask(upl.getTaskKey()) && !plm.isHandled(context, upl.getVersion())) {
                plm.setCallback(new PreloadManager.PreloadCallback() {
                    @Override
                    public void onStart() {
                        ToastUtil.show(context, R.string.dialog_loading);
                    }

                    @Override
                    public void onReady() {
                        AbiManager.launchAppWithMasterAssitant(context, appInfo, launchTask);
                    }
                });

                // The plan is cleared from PreloadManager once its callback is set.
                plm.setPending(context, true);
                plm.setUpdatePlan(null);
                launchNormal = false;
            }
        }

        if (launchNormal) {
            AbiManager.launchAppWithMasterAssitant(context, appInfo, launchTask);
        }
    }

    /* 直接启动游戏 */
    public void startGame(final GaltenorAppInfo appInfo) {
        // Returns at once; the start runs on a background thread and is skipped, with an error
        // log, when there is no context or the Activity is finishing. Exceptions from
        // startGameInternal are only printed.
        LogUtil.debug(TAG_START, "startGame: " + Thread.currentThread().getName() + ", " + appInfo);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                String message = null;
                if (context == null) {
                    message = "context is null";
                } else if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    message = "activity has finished";
                }
                if (message != null) {
                    Log.e(TAG_START, message);
                    return;
                }

                try {
                    startGameInternal(appInfo, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 游戏入口，新版代码
     */
    public void startApp(GaltenorAppInfo appInfo, boolean fromShortCut) {
        // The early animation check only runs for non-shortcut starts with no lock screen and no
        // Google services dialog pending, and it runs before the game type is read, so it can fire
        // even when the type is missing.
        LogUtil.debug(TAG_START, "startApp: fromShortCut = " + fromShortCut + ", " + Thread.currentThread().getName());
        if (appInfo == null || context == null) {
            return;
        }

        if (!fromShortCut) {
            boolean isFastLock = FastLaunchChecker.getInstance().needLock(context, appInfo);
            boolean dialogShowing = ChannelInfo.needShowGmsDialog(context, appInfo);
            if (!isFastLock && !dialogShowing) {
                checkAnimation(appInfo, null);
            }
        }

        // Stored before dispatch, because handleVipStart and startLockActivity read the field
        // rather than a parameter.
        this.fromShortCut = fromShortCut;

        int dstatus = appInfo.getDownloadStatus();

        LogUtil.debug(TAG_START, Thread.currentThread().getName() + ", startApp app path:" + appInfo.getPath() + ", appInfo.gameType = " + appInfo.getGameType()
                + ", getPlayTime = " + appInfo.getPlayTime() + ", dstatus = " + dstatus);

        if (appInfo.getGameType() == null) {
            return;
        }

        // A non-numeric game type throws NumberFormatException to the caller; numeric types other
        // than 1, 2, 3 and 5 fall through the switch and nothing is started.
        int gameType = Integer.parseInt(appInfo.getGameType());

        switch (gameType) {
            case 1:
                startGameIfInstalled(appInfo, dstatus);
                break;
            case 2:
                launchInstalledApp(appInfo);
                break;
            case 3:
                launchOrInstallApp(appInfo, dstatus);
                break;
            case 5:
                handleVipStart(appInfo);
                break;
        }
    }

    public void setSkipDialog(boolean skipDialog) {
        this.skipDialog = skipDialog;
    }

    /**
     * anyTimeOk is derived here. Example: (true, false) gives anyTimeOk true, so checkAnimation
     * may animate a running app, while handleVipStart adds only the "position" extra.
     */
    public void setTimeFlags(boolean timeOk, boolean interstitialOk) {
        this.timeOk = timeOk;
        this.interstitialOk = interstitialOk;
        anyTimeOk = timeOk || interstitialOk;
    }

    /**
     * With checkUpdate, an unloaded platform or a downloadBottom path defers the whole call 2500
     * ms through MSG_DELAY_START, with no bookkeeping done yet. Otherwise it shows the lock screen
     * or starts the app through showGmsDialog on the UI thread, then updates the "playTime"
     * preferences on the calling thread.
     */
    public void startGameInternal(GaltenorAppInfo appInfo, boolean checkUpdate) {
        LogUtil.debug(TAG_START, "startGame " + appInfo + ", mCtx = " + context + ", "
                + Thread.currentThread().getName());

        if(context == null){
            return;
        }

        if (checkUpdate) {
            boolean downloadBottom = ChannelInfo.isDownloadBottom(appInfo.getPath());
            if (!ChannelInfo.isPtLoaded() || downloadBottom) {
                // Removing earlier MSG_DELAY_START messages leaves only this appInfo waiting, so
                // rapid repeated starts collapse into one retry.
                handler.removeMessages(MSG_DELAY_START);
                Message msg = handler.obtainMessage(MSG_DELAY_START);
                msg.obj = appInfo;
                handler.sendMessageDelayed(msg, 2500);
                return;
            }
        }

        // skipDialog bypasses the lock screen here, and the start then goes through the Google
        // services dialog path.
        if (FastLaunchChecker.getInstance().needLock(context, appInfo) && !skipDialog) {
            startLockActivity(context, appInfo);
        } else {
            // The fake-location setup runs on the calling thread before the dialog work is posted,
            // so it happens before showGmsDialog starts the app.
            preHandleWx(appInfo);
            final Context finalContext = context;
            final GaltenorAppInfo finalAppInfo = appInfo;
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showGmsDialog(finalContext, finalAppInfo);
                }
            });
        }

        // For an adt of "0", the "<package>_dtime" entry is removed when present.
        if ("0".equals(appInfo.getAdt())) {
            SharedPreferences sp = context.getSharedPreferences("playTime", Context
                    .MODE_PRIVATE);
            long dayTime = sp.getLong(appInfo.getAppPackageName() + "_dtime", 0);

            if (dayTime != 0) {
                sp.edit().remove(appInfo.getAppPackageName() + "_dtime").apply();
            }
        }
        //记录玩过的游戏包名
        if (appInfo.getPlayTime() > 0) {
            SharedPreferences sp = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);

            String markPkg = sp.getString("pkgs", "");

            boolean findPkg = false;
            if (markPkg.length() > 0) {
                // "pkgs" is a semicolon-separated list. Example: "" becomes "a", then "a;b". An
                // entry has to equal this package name to count as found, and then nothing
                // is appended.
                String markPkgs[] = markPkg.split(";");
                if (markPkgs != null) {
                    for (int m = 0; m < markPkgs.length; m++) {
                        if (markPkgs[m].length() > 0 && markPkgs[m].equals(appInfo.getAppPackageName())) {
                            findPkg = true;
                            break;
                        }
                    }
                }
                if (!findPkg) {
                    // The separator is added only when the list already has entries and this
                    // package is not among them.
                    markPkg = markPkg + ";";
                }
            }
            if (!findPkg) {
                markPkg = markPkg + appInfo.getAppPackageName();
                sp.edit().putString("pkgs", markPkg).apply();
            }
            // The first-play time is stored under the bare package name and only when no value
            // exists, so later starts keep the first timestamp.
            long lastPlayTime = sp.getLong(appInfo.getAppPackageName(), 0);
            if (lastPlayTime == 0) {
                //记录首次启动游戏的时间
                sp.edit().putLong(appInfo.getAppPackageName(), System.currentTimeMillis()).apply();
            }
        }
    }

}
