/*
 * Shows a one-time guide dialog that lists installed apps drawn from a supported-package list,
 * lets the user tick some, and passes the chosen package names to a GuideListener. show() stores
 * the context and listener and builds the dialog and adapter, then builds the app list on a
 * background thread and posts showApps() to the UI thread, which fills the adapter, presets ticks
 * and shows the dialog. The import button, skip button and back key all lead to
 * listener.onAppsChosen, with a list or with null. After an import, a broadcast receiver and a
 * main-looper Handler share the adding32 and adding64 flags to learn when adding has finished or
 * the service process has changed, then close the loading dialog or dispatch the selection again.
 * show() must run before the other instance methods, because they rely on the context, adapter and
 * dialog it sets.
 */
package com.galtenor.kxqp.util;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.IntentSender;
import com.galtenor.kxqp.ProcessInfo;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.config.BlackListSwitch;
import com.galtenor.kxqp.config.DefaultBlackList;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.manager.AbiManager;
import com.galtenor.kxqp.platforms.AddPrivGameActivity;
import com.galtenor.kxqp.stats.GuideStats;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.ui.PayChannelChecker;
import com.galtenor.kxqp.ui.ToastUtil;
import com.galtenor.kxqp.widget.recycler.CommonAdapter;
import com.galtenor.kxqp.widget.recycler.CommonViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GuideAddUtil {
    /**
     * Created lazily and never reset, so fields left by one show() call are still there when
     * show() is called again.
     */
    private static GuideAddUtil instance;
    //是否触发导入
    private static boolean importRequested;
    private Context context;
    private Resources resources;
    private String packageName;
    private GuideListener listener;
    /**
     * When set, its close() is called by the receiver once the add-done broadcast arrives and no
     * 64-bit add is pending.
     */
    private LoadingDialog closeListener;
    /**
     * Upper bound on the entries buildPackageList keeps. show() resets it from the dialog style
     * before the background build reads it.
     */
    private int maxCount = 12;
    private Button importButton;
    private RecyclerView recyclerView;
    private GuideAdapter adapter;
    /**
     * Replaced on a background thread by the result of buildPackageList, then read on the UI
     * thread by showApps and by the msgShowList case.
     */
    private ArrayList<AppInfo> appList = new ArrayList<>();
    /**
     * Maps a package name to its tip text. It is filled only when tips are enabled; while it is
     * null, the adapter shows no tips.
     */
    private Map<String, String> tipMap;
    private Dialog dialog;
    /**
     * Package-name value that marks the special "add" entry in the adapter; that entry opens
     * another screen instead of being ticked.
     */
    private final String addTag = "add";
    /**
     * Set to true by addApps2 and cleared by the add-done broadcast; while it is true, the
     * msgCheckService handler scans running services.
     */
    private boolean adding32;
    private boolean adding64;
    /**
     * Guards against registering the receiver twice and against unregistering it when it is not
     * registered.
     */
    private boolean receiverRegistered;
    /**
     * Registered on the application context by addApps2. When the add-done action arrives, it
     * clears adding32. If no 64-bit add is pending, it also closes the loading dialog, unregisters
     * itself, reports null to the listener and cancels any pending service check.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();

            // The action name is built from the receiving context's package name, so it matches
            // the filter that addApps2 registers.
            if ((context.getPackageName() + ".action.addList.done").equals(action)) {
                adding32 = false;
                Log.d("GuideAddUtil", "mReceiver ACTION_ADD_LIST_DONE 32位 " +
                        "isAdding_32=" + adding32 + " isAdding_64=" + adding64);
                if (!adding64) {
                    if (closeListener != null) {
                        closeListener.close();
                    }

                    // unregisterReceiver throws if the receiver is not registered, so the call is
                    // wrapped; the flag is cleared afterwards either way.
                    if (receiverRegistered) {
                        try {
                            GuideAddUtil.this.context.getApplicationContext().unregisterReceiver(receiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        receiverRegistered = false;
                    }
                    if (listener != null) {
                        // This second call passes null, so a listener that already received the
                        // chosen list from addApps2 is called again here.
                        listener.onAppsChosen(null);
                    }
                    if (handler != null) {
                        // The add has finished, so the periodic service check is no longer needed.
                        handler.removeMessages(msgCheckService);
                    }
                }
            }
        }
    };
    private final int msgCheckService = 1, msgShowList = 2;
    /**
     * Process id of the first matching service found. Later checks count the service as running
     * only while it has the same pid, so a service that restarted under a new pid counts as gone.
     */
    private int mainPid = 0;
    /**
     * Handles the service check on the main thread. While no 32-bit add is pending, the check
     * counts as running and simply re-arms itself. While an add is pending, it looks for this
     * package's service; if the service is found with the expected pid, the check re-arms, and
     * otherwise the current ticked selection is dispatched again.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d("GuideAddUtil", "handleMessage: msg = " + msg.what);
            switch (msg.what) {
                case msgCheckService:
                    // isRun starts as true when no add is pending, which skips the service scan
                    // entirely.
                    boolean isRun = !adding32;
                    if (!isRun) {
                        //检查服务进程是否仍在运行
                        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        // Asks for at most 400 entries. On newer platform versions, this call
                        // returns only the caller's own services, and those are the only ones the
                        // loop matches on.
                        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(400);
                        if (serviceList != null) {
                            final int size = serviceList.size();
                            Log.d("GuideAddUtil", "serviceList size = " + size);
                            for (int i = 0; i < size; i++) {
                                Log.d("GuideAddUtil", "serviceList[" + i + "] = " + serviceList.get(i).service.getClassName()
                                        + ",serviceList PackageName = " + serviceList.get(i).service.getPackageName());
                                if (SmtServService.class.getSimpleName().equals(serviceList.get(i).service.getClassName())) {
                                    if (context.getPackageName().equals(serviceList.get(i).service.getPackageName())) {
                                        int cpid = serviceList.get(i).pid;
                                        Log.d("GuideAddUtil", "MSG_CHECK_ACTIVE_SRV cpid = " + cpid + ", mMainProcess = " + mainPid);
                                        // Example: the first match has pid 1234, so 1234 is stored
                                        // and counts as running. A later match with pid 1234 also
                                        // counts as running, while a match with pid 5678 leaves
                                        // isRun false and the loop goes on.
                                        if (mainPid == 0) {
                                            mainPid = cpid;
                                            isRun = true;
                                        } else if (mainPid == cpid) {
                                            isRun = true;
                                        }
                                        if (isRun) {
                                            break;
                                        }

                                    } else if ((context.getPackageName() + ".b64").equals(serviceList.get(i).service.getPackageName())) {
                                        //64位进程的服务，不做处理
                                    }
                                }
                            }
                        }
                    }
                    Log.d("GuideAddUtil", "isRun = " + isRun);
                    if (isRun) {
                        // Removing pending messages before re-posting keeps at most one check
                        // queued; the delay is 20 000 ms, that is 20 seconds.
                        handler.removeMessages(msgCheckService);
                        Message msgSend = handler.obtainMessage(msgCheckService);
                        handler.sendMessageDelayed(msgSend, 20 * 1000);
                    } else {
                        // The service is treated as gone, so the same ticked selection is sent
                        // again through dispatchSelected.
                        if (adapter != null) {
                            dispatchSelected(adapter.getCheckedMap());
                        }
                    }
                    break;
                case msgShowList:
                    // Redraws the adapter from whatever appList currently holds.
                    showApps(appList);
                    break;
            }
        }
    };

    private GuideAddUtil() {

    }

    public static GuideAddUtil getInstance() {
        if (instance == null) {
            instance = new GuideAddUtil();
        }
        return instance;
    }

    /**
     * 导入选中的应用
     */
    private void dispatchSelected(final HashMap<AppInfo, Boolean> map) {
        // IntentSender.sendApps runs on a background thread, while addApps2 runs at once on the
        // caller's thread, so the listener may receive the list before sending has finished.
        final ArrayList<String> list = collectChecked(map);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                IntentSender.sendApps(context, list);
            }
        });
        addApps2(list);
    }

    public static void setImportRequested(boolean value) {
        importRequested = value;
    }

    /**
     * 收集选中的应用
     */
    private ArrayList<String> collectChecked(HashMap<AppInfo, Boolean> checkedMap) {
        // A null map gives an empty list. The order of the result follows the map's iteration
        // order; for the adapter's LinkedHashMap, that is the order setItems inserted the items,
        // because re-putting a key does not move it.
        ArrayList<String> list = new ArrayList<>();

        if (checkedMap == null) {
            return list;
        }

        Iterator<AppInfo> iterator = checkedMap.keySet().iterator();
        for (; iterator.hasNext(); ) {
            AppInfo other = iterator.next();
            Boolean checked = checkedMap.get(other);
            // A null value counts as unticked, just like false.
            if (checked != null && checked) {
                list.add(other.getPackageName2());
            }
        }

        return list;
    }

    /**
     * Acts only when the switch is on, the device is supported, and either the platform is older
     * than P with a compatible device or the forced flag is set. It then appends to the static
     * DefaultBlackList.packages array each entry of extraPackages that is not already present.
     * Example: packages {a,b} and extras {b,c} give {a,b,c}. Because duplicates are skipped,
     * running it again changes nothing.
     */
    public static void updateDefaultBlackList(Context context) {
        Log.d("GuideAddUtil", "updateDefaultBlackList: start " + context + ", " + context.getApplicationContext() + ", " + ProcessInfo.getProcessName());
        if (BlackListSwitch.isEnabled(context) && DeviceInfo.isSupported()
                && ((Build.VERSION.SDK_INT < Build.VERSION_CODES.P && DeviceInfo.isCompatible(context)) || DeviceInfo.isForced())) {
            Log.d("GuideAddUtil", "updateDefaultBlackList: count = " + DefaultBlackList.packages.length);
            ArrayList<String> defaultBlackList = new ArrayList<>(Arrays.asList(DefaultBlackList.packages));
            ArrayList<String> tempBlackList = new ArrayList<>(Arrays.asList(DefaultBlackList.extraPackages));
            for (String pkg : tempBlackList) {
                if (!defaultBlackList.contains(pkg)) {
                    defaultBlackList.add(pkg);
                }
            }
            DefaultBlackList.packages = defaultBlackList.toArray(new String[0]);
            Log.d("GuideAddUtil", "2updateDefaultBlackList: count = " + DefaultBlackList.packages.length);
        }
        Log.d("GuideAddUtil", "updateDefaultBlackList: end");
    }

    private void addApps2(ArrayList<String> list) {
        // With nothing ticked, the guide ends with null and no receiver is registered.
        if (list.isEmpty()) {
            GuideStats.reportImportEmpty(context);
            if (listener != null) {
                dismissDialog2();
                listener.onAppsChosen(null);
            }
            return;
        }
        adding32 = true;
        if (!receiverRegistered) {
            // Registered on the application context so that it outlives the dialog's context, and
            // unregistered later by the receiver itself.
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter(context.getPackageName() + ".action.addList.done"));
            receiverRegistered = true;
        }
        StringBuilder sb32 = new StringBuilder();
        // Joins the names with ';' and no trailing separator: [a,b,c] gives "a;b;c". The result is
        // only logged.
        for (int j = 0; j < list.size(); j++) {
            if (j == list.size() - 1) {
                sb32.append(list.get(j));
            } else {
                sb32.append(list.get(j) + ";");
            }
        }
        Log.d("GuideAddUtil", "addApps(): 32位=" + sb32.toString());
        if (listener != null) {
            // The dialog is dismissed before the listener runs, so the listener sees it already
            // closed.
            dismissDialog2();
            listener.onAppsChosen(list);
        }
    }


    public static boolean isImportRequested() {
        return importRequested;
    }

    /**
     * Runs on a background thread. It merges the configured supported packages with the local
     * defaults, keeping first-seen order and dropping duplicates. It then skips excluded packages
     * and keeps installed ones, in that order, until maxCount entries are collected.
     */
    private ArrayList<AppInfo> buildPackageList(Context context) {
        Log.d("GuideAddUtil", "getPackageNameList: ");
        ArrayList<AppInfo> mAppInfoList = new ArrayList<>();
        ArrayList<String> excludeList = loadExcludedPackages(context);
        ArrayList<String> allSupportPkgList = new ArrayList<>();

        // The config list is read with this.context, while exclusions use the parameter; show()
        // passes the same object for both.
        for (String pkg : ConfigManager.getInstance().getSupportedPackages(this.context)) {
            if (!allSupportPkgList.contains(pkg)) {
                allSupportPkgList.add(pkg);
            }
        }
        //全部APP本地默认列表
        for (String pkg : DefaultPackages.allPackages) {
            if (!allSupportPkgList.contains(pkg)) {
                allSupportPkgList.add(pkg);
            }
        }

        if (SwipeConfig.isTipEnabled(context)) {
            // Loaded here so that the tip lookup also happens off the UI thread.
            tipMap = VersionManager.getInstance().getAppTips(context, 1);
        }

        boolean hasWechat = false;
        PackageManager pm = this.context.getPackageManager();

        for (String pkg : allSupportPkgList) {
            if (excludeList.contains(pkg)) {
                continue;
            }

            try {
                // A package that is not installed makes getPackageInfo throw
                // NameNotFoundException; the catch below logs it, so such packages simply drop
                // out.
                PackageInfo pi = pm.getPackageInfo(pkg, 0);

                //已安装的
                if (pi != null) {
                    //过滤列表中的包满足条件时过滤掉
                    if (DefaultBlackList.filterPackages.contains(pkg)) {
                        // Packages in filterPackages are dropped only when DirUtil.hasHostApp
                        // returns true for them; otherwise they are listed like any other package.
                        if (DirUtil.hasHostApp(context, pkg)) {
                            Log.d("GuideAddUtil", "getAppInfoList: filter " + pkg);
                            continue;
                        }
                    }
                    if (TextUtils.equals(pkg, "com.tencent.mm")) {
                        hasWechat = true;
                    }
                    mAppInfoList.add(new AppInfo(pkg, pi));
                    // The equality check stops the loop exactly when maxCount entries have been
                    // collected.
                    if (mAppInfoList.size() == maxCount) {
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.debug("GuideAddUtil", "getAppInfoList: has exception = " + e.getMessage());
            } catch (Exception e) {
                LogUtil.debug("GuideAddUtil", "2getAppInfoList: has exception = " + e.getMessage());
            }
        }

        //64位下未找到微信时，将微信加到首位
        if (AbiManager.checkIsAbi64() && !hasWechat) {
            // A placeholder with a null PackageInfo goes first. hasWechat also stays false when
            // that package was excluded or filtered, so the placeholder is added in those cases
            // too. Example: with maxCount 9 and 9 entries found, the list grows to 10 and its last
            // entry is removed.
            mAppInfoList.add(0, new AppInfo("com.tencent.mm", null));
            if (mAppInfoList.size() > maxCount) {
                mAppInfoList.remove(mAppInfoList.size() - 1);
            }
        }
        Log.d("GuideAddUtil", "getPackageNameList: end");
        return mAppInfoList;
    }

    /**
     * 重新设置按钮上的文字
     */
    private void refreshButtonText() {
        // Only the card style shows a count. The number of ticked items is formatted into the
        // guide_add_import string, so with two items ticked, the format argument is 2.
        if (PayChannelChecker.isCardStyle() && adapter != null && importButton != null) {
            int num = collectChecked(adapter.getCheckedMap()).size();
            String textFormat = context.getString(R.string.guide_add_import);
            String textBind = String.format(textFormat, num);
            importButton.setText(textBind);
        }
    }

    public ArrayList<String> loadExcludedPackages(Context context) {
        // Builds the exclusion list from the package stored under ext_app_info, if any, plus the
        // stored black_list. When no black_list is stored, DefaultBlackList.packages is used
        // instead. Duplicates may appear, which does not matter because callers only use
        // contains().
        ArrayList<String> list = new ArrayList<>();

        //将ext_app_info中保存的包名加入排除列表
        String packageName = PrefsHelper.getString(context, "ext_app_info", "pkg", null);
        if (!TextUtils.isEmpty(packageName)) {
            list.add(packageName);
        }

        String persistInfo = context.getSharedPreferences("appsConfig", 0).getString("black_list", null);
        if (persistInfo == null) {
            list.addAll(Arrays.asList(DefaultBlackList.packages));
        } else {
            String[] split = persistInfo.split(";");
            // The stored value is split on ';', and empty pieces are skipped: "a;;b" gives [a,b].
            for (String pkg : split) {
                if (!TextUtils.isEmpty(pkg)) {
                    list.add(pkg);
                }
            }
        }

        return list;
    }


    /**
     * Returns without doing anything when the context or listener is null. The dialog is shown
     * only after the background build finds at least one app; with an empty result, nothing is
     * shown and the listener is not called.
     */
    public void show(final Context context, GuideListener l) {
        if (context == null || l == null) {
            return;
        }
        this.context = context;
        this.packageName = context.getPackageName();
        this.resources = context.getResources();
        this.listener = l;


        dialog = new Dialog(context, com.galtenor.kxqp.main.R.style.pop_custom_dialog_theme);

        View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_guide_add_new1, null);
        dialog.setContentView(view);

        recyclerView = view.findViewById(R.id.recycler_guide_add);
        adapter = new GuideAdapter(context, R.layout.item_guide_add_new1, appList);

        // The list style uses one column. The card, grid and simple styles use a 3-column grid,
        // and any other style uses 4 columns.
        if (PayChannelChecker.isListStyle()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            int spanCount = 4;
            if (PayChannelChecker.isCardStyle() || PayChannelChecker.isGridStyle() || PayChannelChecker.isSimpleStyle()) {
                spanCount = 3;
            }
            GridLayoutManager manager = new GridLayoutManager(context, spanCount);
            recyclerView.setLayoutManager(manager);
        }
        recyclerView.setAdapter(adapter);

        if (PayChannelChecker.isCardStyle()) {
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    parent.getChildAdapterPosition(view);
                    //item间距处理
                    outRect.top = DisplayUtil.dipToPx(GuideAddUtil.this.context, 4);
                    outRect.left = DisplayUtil.dipToPx(GuideAddUtil.this.context, 4);
                    outRect.right = DisplayUtil.dipToPx(GuideAddUtil.this.context, 4);
                    outRect.bottom = DisplayUtil.dipToPx(GuideAddUtil.this.context, 4);
                }
            });
        }


        importButton = view.findViewById(R.id.guide_add_import);
        // The simple style keeps the text from the layout. In the card style, this text is
        // replaced by the counted text once refreshButtonText runs.
        if (!PayChannelChecker.isSimpleStyle()) {
            String text = SwipeConfig.isFreeVersion(this.context) ?
                    this.context.getString(R.string.free_guide_add_import) :
                    this.context.getString(R.string.guide_add_import);
            importButton.setText(text);
        }
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchSelected(adapter.getCheckedMap());
                // The flag is set after dispatchSelected returns, by which time the dialog may
                // already be dismissed and the listener already called.
                GuideAddUtil.importRequested = true;

            }
        });

        view.findViewById(R.id.guide_add_jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping reports a statistic, closes the dialog, and sends null followed by
                // onDismissed.
                GuideStats.reportSkip(GuideAddUtil.this.context);
                dismissDialog2();
                if (GuideAddUtil.this.listener != null) {
                    GuideAddUtil.this.listener.onAppsChosen(null);
                    GuideAddUtil.this.listener.onDismissed();
                }
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams wl = window.getAttributes();
            // The window fills the screen in both directions and keeps its content centred.
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(R.style.dialogWindowAnim);
            wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
            //弹窗居中显示
            wl.gravity = Gravity.CENTER;
            window.setAttributes(wl);
        }
        //根据样式设置最多显示的数量
        maxCount = 16;
        if (PayChannelChecker.isCardStyle()) {
            maxCount = 9;
        } else if (PayChannelChecker.isGridStyle()) {
            maxCount = 12;
        } else if (PayChannelChecker.isListStyle()) {
            maxCount = 8;
        }else if (PayChannelChecker.isSimpleStyle()) {
            maxCount = 6;
        }

        // Touching outside the dialog does not cancel it; the back key is handled below instead.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //拦截android back键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    GuideStats.reportBack(GuideAddUtil.this.context);
                    // Back closes the dialog with dismiss() directly, which leaves the dialog
                    // field set, unlike dismissDialog2, which clears it.
                    if (GuideAddUtil.this.dialog != null && GuideAddUtil.this.dialog.isShowing()) {
                        GuideAddUtil.this.dialog.dismiss();
                        if (GuideAddUtil.this.listener != null) {
                            GuideAddUtil.this.listener.onAppsChosen(null);
                            GuideAddUtil.this.listener.onDismissed();
                        }
                    }
                    // The back key is always consumed, so the dialog never handles it itself.
                    return true;
                } else {
                    return false;
                }

            }
        });

        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The result is assigned to the shared field from this background thread and then
                // read by showApps on the UI thread.
                appList = buildPackageList(context);
                if (appList.size() == 0) {
                    return;
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showApps(appList);
                    }
                });
            }
        });
    }

    public void showApps(ArrayList<AppInfo> list) {
        // Must run on the UI thread, because it touches the adapter, the button and the dialog.
        // setItems resets all ticks.
        Log.d("GuideAddUtil", "showDialog: " + (list != null ? list.size() : null));
        adapter.setItems(list);
        refreshButtonText();
        showDialog2();
    }

    public void showDialog2() {
        Log.d("GuideAddUtil", "showDialog: ");
        try {
            // The dialog is shown only when it exists and is not already showing. If showing
            // throws, for example because the window token is gone, the dialog is dropped, and
            // later calls do nothing until show() builds a new one.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
                GuideStats.reportShow(context);
            }
        } catch (Exception e) {
            Log.e("GuideAddUtil", "showDialog()", e);
            dialog = null;
        }
    }

    public void dismissDialog2() {
        try {
            if (dialog != null && dialog.isShowing()) {
                // Clearing the field means later show and dismiss calls do nothing until show()
                // builds a new dialog.
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            Log.e("GuideAddUtil", "dismissDialog()", e);
            dialog = null;
        }
    }

    /**
     * Binds AppInfo entries to item views and keeps each entry's tick in a LinkedHashMap. AppInfo
     * does not override equals, so the map keys compare by identity.
     */
    class GuideAdapter extends CommonAdapter<AppInfo> {

        /**
         * Field initializers run after the super constructor returns, so mContext is already set
         * when this line runs.
         */
        PackageManager packageManager = mContext.getPackageManager();
        private LinkedHashMap<AppInfo, Boolean> checkedMap = new LinkedHashMap<>();

        public GuideAdapter(Context context, int itemResourceId, List<AppInfo> items) {
            super(context, itemResourceId, items);
        }

        @Override
        public void convert(CommonViewHolder helper, int position) {
            AppInfo appInfo = mDatas.get(position);
            RelativeLayout rl = (RelativeLayout) helper.getView(R.id.root_relative);
            if (!PayChannelChecker.isCardStyle() && !PayChannelChecker.isListStyle()) {
                rl.setBackgroundColor(Color.WHITE);
            }
            //划分ITEM宽高
            if (PayChannelChecker.isCardStyle()) {
                // Card items are square, and their width is a third of the screen width minus 64
                // dp. Example: a 1080 px screen at 3x density has 64 dp = 192 px, so (1080 - 192)
                // / 3 = 296 px.
                int width = (DisplayUtil.getScreenSize(mContext).x - DisplayUtil.dipToPx(mContext, 64f)) / 3;
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, width);

                rl.setLayoutParams(lp);
            }
            TextView title = (TextView) helper.getView(R.id.item_app_name);
            TextView tip = (TextView) helper.getView(R.id.item_app_tip);
            ImageView icon = (ImageView) helper.getView(R.id.item_app_icon);
            CheckBox checkBox = (CheckBox) helper.getView(R.id.item_checkbox);
            String pkg = appInfo.getPackageName2();

            // The "add" entry has no checkbox. It closes the dialog and opens AddPrivGameActivity.
            if (addTag.equals(pkg)) {
                checkBox.setVisibility(View.GONE);
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog2();
                        Intent intent = new Intent(mContext, AddPrivGameActivity.class);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                // An entry with no recorded tick is shown unticked.
                Boolean checked = checkedMap.get(appInfo);
                if (checked == null) {
                    checked = false;
                }
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(checked);
                // The checkbox itself cannot be clicked, so taps reach the row listener; its state
                // changes only through checkedMap and rebinding.
                checkBox.setClickable(false);

                Log.d("GuideAddUtil", "getView: , " + rl + ", " + checked);

                rl.setSelected(checked);
                //设置CheckBox的尺寸
                if (PayChannelChecker.isCheckBoxScalable()) {
                    ViewGroup.LayoutParams lp = checkBox.getLayoutParams();
                    // With the scalable option, a ticked box is 20 dp square and an unticked box
                    // is 18 dp square.
                    lp.width = checked ? DisplayUtil.dipToPx(mContext, 20f) : DisplayUtil.dipToPx(mContext, 18f);
                    lp.height = checked ? DisplayUtil.dipToPx(mContext, 20f) : DisplayUtil.dipToPx(mContext, 18f);
                    checkBox.setLayoutParams(lp);
                }
                // Captures the tick state at bind time; the limit check below uses it so that
                // unticking is always allowed.
                final boolean finalChecked = checked;
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //这些样式下最多选中三个
                        if (PayChannelChecker.isCheckBoxScalable() || PayChannelChecker.isCardStyle() || PayChannelChecker.isGridStyle() || PayChannelChecker.isListStyle() || PayChannelChecker.isSimpleStyle()) {
                            // In the styles checked above, a tap on an unticked entry while three
                            // are already ticked shows a toast and changes nothing. Example: with
                            // a, b and c ticked, tapping d shows the toast, while tapping b
                            // unticks it.
                            ArrayList<String> list = collectChecked(checkedMap);
                            if (list.size() >= 3 && !finalChecked) {
                                ToastUtil.showToast(mContext, R.string.max_checked_app_three);
                                return;
                            }
                        }

                        // Toggles from the box's displayed state. notifyDataSetChanged then
                        // rebinds every row, so both the box and the selected background follow
                        // the map, and the button count is refreshed.
                        boolean checked = checkBox.isChecked();
                        checkedMap.put(appInfo, !checked);
                        notifyDataSetChanged();
                        refreshButtonText();
                    }
                });
            }

            //处理图标
            try {
                PackageInfo pi = appInfo.getPackageInfo();
                Drawable drawable;
                // Installed apps get their label and icon from the package manager. The
                // placeholder with no PackageInfo uses a bundled label and icon instead.
                if (pi != null) {
                    String label = (String) pi.applicationInfo.loadLabel(packageManager).toString();
                    drawable = pi.applicationInfo.loadIcon(packageManager);
                    title.setText(label);
                    icon.setImageDrawable(drawable);
                } else if (TextUtils.equals(appInfo.getPackageName2(), "com.tencent.mm")) {
                    title.setText("微信");
                    drawable = mContext.getResources().getDrawable(R.drawable.icon_wechat);
                    icon.setImageDrawable(drawable);
                }
            } catch (Exception e) {
                Log.e("GuideAddUtil", "handleIconAndName getView: has exception = " + e.getMessage());
            }

            //处理提示：只在第1、2、4个位置显示
            boolean containTip = position == 0 ||
                    position == 1 ||
                    position == 3;


            // A package missing from tipMap gives null, which TextView shows as empty text. Rows
            // without a tip are cleared explicitly so that recycled views do not keep an old tip.
            if (SwipeConfig.isTipEnabled(mContext) && tipMap != null && containTip) {
                boolean contains = tipMap.containsKey(pkg);
                String value = tipMap.get(pkg);

                Log.d("GuideAddUtil", "getView: packageName=" + pkg +
                        ",text=" + value + ", " + contains);
                tip.setText(value);
            } else {
                tip.setText("");
            }
        }

        /**
         * Replaces the data and all ticks. Only the first count entries (3, or 1 in
         * single-recommend mode) that appear in the first 30 recommended packages start ticked.
         * Example: with entries [x,y,z,w] and recommended {x,z,w}, x and z start ticked, y does
         * not, and w is past the count.
         */
        public void setItems(ArrayList<AppInfo> list) {
            mDatas.clear();
            checkedMap.clear();
            List<String> recommendList = Arrays.asList(DefaultPackages.recommendedPackages);
            if (recommendList != null && recommendList.size() >= 30)
                recommendList = recommendList.subList(0, 30);
            for (int i = 0; i < list.size(); i++) {
                AppInfo appInfo = list.get(i);
                mDatas.add(appInfo);

                int count = 3;
                if (SwipeConfig.isSingleRecommend(mContext)) {
                    count = 1;
                }
                //默认勾选排在前面且在推荐列表中的应用
                boolean isChecked = recommendList != null && i < count && recommendList.contains(appInfo.getPackageName2());
                checkedMap.put(appInfo, isChecked);
            }

            notifyDataSetChanged();
        }

        /**
         * Returns the live map rather than a copy; collectChecked and the row listeners read it
         * directly.
         */
        public HashMap<AppInfo, Boolean> getCheckedMap() {
            return checkedMap;
        }
    }

    /**
     * Pairs a package name with its PackageInfo; the PackageInfo is null for the placeholder entry
     * that buildPackageList adds.
     */
    class AppInfo {
        private String packageName;
        private PackageInfo packageInfo;

        public AppInfo(String name, PackageInfo info) {
            packageName = name;
            packageInfo = info;
        }

        public PackageInfo getPackageInfo() {
            return packageInfo;
        }

        public String getPackageName2() {
            return packageName;
        }
    }

    /**
     * Both callbacks do nothing by default, so callers override the ones they need. After an
     * import, onAppsChosen can be called first with the list and later with null, once the
     * receiver sees that adding is done.
     */
    public static class GuideListener {


        /**
         * 选择应用后的回调
         *
         * @param packages 选择的应用包名，点击跳过时为空
         */
        public void onAppsChosen(List<String> packages) {
        }

        /**
         * 当弹窗被关闭时的回调
         */
        public void onDismissed() {
        }
    }

}
