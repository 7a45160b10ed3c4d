/*
 * Lists the device's apps that can be added to the private game space, in two sections: a
 * recommended group on top, then an alphabetically sectioned group of other installed apps.
 * onResume posts message 0. loadAppList then starts a worker thread that reads cache_list.config,
 * either into cacheAppList/cacheAppIndex (also starting generateCache) or through the cacheAppMap
 * path, and calls refreshData. refreshData fills appMap from the existing game lists and runs
 * either loadFromCacheList or loadFromInstalled, after which message 2 hands the result to the
 * adapter. Worker threads write installedApps, recommApps, insertIndex, loadingCount and
 * listUpdating, and the adapter reads them on the UI thread through the handler messages. Tapping
 * a row calls addGame, which records the game in the background and posts messages 6 and 1 to
 * broadcast, report and reload.
 */
package com.galtenor.kxqp.platforms;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.kxqp.AppInfo;
import com.galtenor.kxqp.AppSorter;
import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.PinyinHelper;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.applist.AppListCopier;
import com.galtenor.kxqp.applist.listener.RefreshListener;
import com.galtenor.kxqp.applist.model.AppModel;
import com.galtenor.kxqp.applist.model.AppModelHelper;
import com.galtenor.kxqp.applist.model.AppModelList;
import com.galtenor.kxqp.appmanager.AppInfoManager;
import com.galtenor.kxqp.config.DefaultBlackList;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.sdk.DataReporter;
import com.galtenor.kxqp.swipe.CacheAppInfo;
import com.galtenor.kxqp.swipe.CacheAppUtils;
import com.galtenor.kxqp.swipe.RecommendHelper;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.ui.BaseFragmentActivity;
import com.galtenor.kxqp.ui.CustomizedApkUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AppInstaller;
import com.galtenor.kxqp.util.BlueThemeUtil;
import com.galtenor.kxqp.util.ConfigManager;
import com.galtenor.kxqp.util.DefaultPackages;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ViewUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddPrivGameActivity extends BaseFragmentActivity  implements RefreshListener{
    /**
     * Static, so the guard holds across activity instances. loadAppList starts generateCache only
     * while this is false, and the generation thread clears it once the merged cache list has been
     * saved.
     */
    private static boolean generatingCache;
    /**
     * Upper bound for checkAppListCopy polling. waitedMillis grows by 1000 per retry, so it first
     * exceeds 30000 after 31 retries (31000), and the next poll gives up and refreshes the list.
     */
    final long timeoutMillis = 30000; //30秒
    /**
     * Set by message 2 once a list has been published, so the next onResume skips its reload and
     * resets the flag. onResume forces it to false whenever the cache still has to be generated.
     */
    public boolean noRefresh = false;
    /**
     * Milliseconds spent waiting in checkAppListCopy, counted in 1000 ms steps each time the poll
     * reschedules itself with message 9.
     */
    long waitedMillis = 0;
    VersionManager versionManager;
    private long startTime;
    private PackageManager packageManager;
    private ListView listView;
    private TextView backText;
    private ProgressBar loadingBar;
    private AppSorter sorter;
    /**
     * Rows of the lower section. A reload overwrites slots from index 0 up through insertIndex
     * instead of rebuilding the list, and message 2 trims whatever is left past insertIndex.
     */
    private List<AppInfo> installedApps = new ArrayList<AppInfo>();
    private Thread cacheThread;
    private boolean canReadAppList;
    /**
     * Keeps loadAppList from starting a second worker while one is still reading. The worker
     * clears it only after it has posted message 2.
     */
    private boolean loading = false;
    private boolean waitingInit = false;
    /**
     * While true, the adapter reports zero rows, so half-built lists are not drawn. Message 1 sets
     * it before a background refresh, and the loaders clear it when they finish.
     */
    private boolean listUpdating = false;
    private boolean firstLoad = true;
    protected Context context;
    private int cacheVersion = -1;
    private boolean addOtherRecomm = false;
    /**
     * Package name to AppInfo for every entry already in the game list or download list, rebuilt
     * by refreshData. The host's own package is stored with a null value, so every containsKey
     * check also excludes it.
     */
    private Map<String, AppInfo> appMap = new HashMap<String, AppInfo>();
    /**
     * Package name to cache entry, used by loadFromInstalled for labels and icon paths.
     * readCacheConfig fills it and returns early once it holds anything, so it is read at most
     * once per activity until onDestroy clears it.
     */
    private Map<String, CacheAppInfo> cacheAppMap = new HashMap<String, CacheAppInfo>();
    private List<AppInfo> recommApps = new ArrayList<AppInfo>();
    private List<GaltenorAppInfo> sdkAppInfos = new ArrayList<GaltenorAppInfo>();
    /**
     * For each package, how many modules list it as downloaded. countSdkApps fills it, and
     * groupByCategory uses it to order the recommendations of game type 93.
     */
    private Map<String, Integer> appCountMap = new HashMap<String, Integer>();
    /**
     * Packages that answer SMS, SENDTO, wireless-settings or dial intents, recorded by both
     * loaders for isSystemPkg. Entries are added but never removed here, so the map only grows
     * across reloads.
     */
    private Map<String, Boolean> systemAppPkgs = new HashMap<String, Boolean>();
    private ImageView backIcon;
    private AppListAdapter adapter = new AppListAdapter();
    private Dialog loadingDialog = null;
    private RecommendHelper recommendHelper;
    private ArrayList<String> defaultRecommend;
    private boolean cacheListExists;
    private boolean needGenerateCache;
    /**
     * 从 cache_list.config 中读取的应用列表
     */
    private ArrayList<CacheAppInfo> cacheAppList;
    /**
     * Package name to its index in cacheAppList, rebuilt by loadCacheList. If a package appears
     * twice, the later index wins.
     */
    private HashMap<String, Integer> cacheAppIndex;
    /**
     * Number of rows shown while a load is still running. Message 4 sets it to a partial count,
     * getCount returns it while it is positive, and message 2 resets it to 0 to show the full
     * lists.
     */
    private int loadingCount = 0;
    private Thread generateThread = null;
    /**
     * Next slot of installedApps that the running load will write. After a load, the entries at
     * and beyond it are left over from an earlier, longer list.
     */
    private int insertIndex = 0;
    /**
     * Set when the user goes back, so the loader loops break early. Each loader resets it to false
     * at its end.
     */
    private boolean cancelled = false;
    private ProgressDialog progressDialog;
    private PinyinHelper pinyinHelper;
    private TextView noAppText;
    private View noAppLayout;
    private View listLayout;
    /**
     * Packages from the comma-separated "first_pkgs" intent extra. These are left out of both
     * sections; isFirstPkg falls back to defaultRecommend when this is null.
     */
    private String[] firstPkgs;

    /**
     * Static copies of the SwipeConfig mode and flag, taken in onCreate. addGame keeps the shared
     * recommendHelper only when gameMode is not 0 and gameFlag is -1; otherwise it creates a fresh
     * helper.
     */
    private static int gameMode = 1;
    private static int gameFlag = -1;

    /**
     * Candidate packages for the hot-app section, and the scan list used when the installed-app
     * list cannot be read. onCreate replaces it with the value from ConfigManager.
     */
    public static String[] defaultPkgs = DefaultPackages.PACKAGES;

    private boolean hasFirstPkgs = false;

    /**
     * Static record of packages already accepted as recommendations. canRecommend appends to it
     * until it holds maxRecommend entries, and onCreate clears it so the cap counts from each new
     * screen.
     */
    public static final LinkedList<String> recentAddedPkgs = new LinkedList<>();
    private Toast toast;
    private boolean resourceCheckPending = false;
    /**
     * Cap used by canRecommend. Once recentAddedPkgs holds 10 packages, only those 10 still
     * qualify.
     */
    private final int maxRecommend = 10;


    private long lastClickTime;

    /**
     * Runs on the main thread, where every view change and adapter notification must happen; the
     * worker threads post here instead of touching views. Cases: 0 reloads, 2 publishes a finished
     * load, 1 refreshes after an add, 3 polls a running game, 4 publishes partial progress, 6
     * broadcasts and reports an add, 8 initialises app info once, 9 polls the app-list copy, and
     * 10 shows the loading dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted with zero delay by onResume, refreshList and the cache-update broadcast.
                // Each sender first removes pending copies, so a burst of requests collapses into
                // one reload.
                case 0:
                    loadAppList();
                    break;
                // Final step of every load, posted from a worker thread after refreshData returns.
                case 2:
                    loadingCount = 0;
                    loadingBar.setVisibility(View.GONE);
                    if (listLayout != null) {
                        listLayout.setVisibility(View.VISIBLE);
                    }
                    if (noAppLayout != null) {
                        noAppLayout.setVisibility((installedApps.size() + recommApps.size()) == 0 ? View.VISIBLE : View.GONE);
                    }
                    // Trims stale rows only when no refresh is running. Example: the last load
                    // filled 12 rows and this one wrote 8, so insertIndex is 8; the loop removes
                    // indexes 11 down to 8 and leaves 8 rows.
                    if (!listUpdating) {
                        for (int i = installedApps.size() - 1; i >= insertIndex; i--) {
                            installedApps.remove(i);
                        }
                        // The adapter is attached on the first publish only. Later publishes just
                        // notify it, which keeps the scroll position.
                        if (listView.getAdapter() != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setAdapter(adapter);
                        }

                        dismissDialogs();
                    }

                    if (recommendHelper != null) {
                        recommendHelper.refresh();
                    }
                    // Marks the list as fresh, so the onResume that follows does not reload it
                    // again.
                    noRefresh = true;
                    break;
                // Refresh after a game was added. listUpdating empties the list view while
                // refreshData rebuilds it off the main thread, and the background task then posts
                // message 2 to show the result.
                case 1:
                    dismissDialogs();
                    listUpdating = true;
                    ThreadUtil.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                            handler.sendEmptyMessage(2);
                        }
                    });
                    if (noAppLayout != null) {
                        noAppLayout.setVisibility(installedApps.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                    if (toast != null) {
                        toast.cancel();
                    }
                    // addGame and the addList.done broadcast both send arg1 0, so every refresh
                    // they trigger also broadcasts the add-success pop-window request.
                    if (msg.arg1 == 0) {
                        Intent intent = new Intent(getPackageName() + VersionManager.ACTION_POP_WINDOW);
                        intent.putExtra("type", VersionManager.TYPE_ADD_SUCCESS);
                        sendBroadcast(intent);
                    }
                    break;
                case 3:
                    // While isGameRunning reports a live game process, this message re-posts
                    // itself every 10 seconds. Once no such process is found, or msg.obj is null,
                    // it posts a refresh (message 1) after 500 ms.
                    if (msg.obj != null && isGameRunning((String) msg.obj)) {
                        Message msg2 = handler.obtainMessage(3);
                        msg2.obj = msg.obj;
                        handler.sendMessageDelayed(msg2, 10 * 1000);
                    } else {
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case 4:
                    // A positive arg1 shows that many rows before the load is done, and clears
                    // listUpdating so getCount uses loadingCount. arg1 0 comes from a loader that
                    // saw a refresh begin in the middle of its run, and it empties both lists so
                    // no half-built rows stay visible.
                    loadingCount = msg.arg1;
                    if (loadingCount > 0) {
                        listUpdating = false;
                    } else {
                        installedApps.clear();
                        recommApps.clear();
                    }
                    if (listLayout != null) {
                        listLayout.setVisibility(View.VISIBLE);
                    }
                    if (listView.getAdapter() != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        loadingBar.setVisibility(View.GONE);
                        listView.setAdapter(adapter);
                    }
                    break;
                case 5: // show toast
                    String text = (String) msg.obj;
                    if (text != null) {
                        Toast.makeText(AddPrivGameActivity.this, text, 500).show();
                    }
                    break;
                case 6:
                    String pkgName = (String) msg.obj;
                    // Announces the added package to other components, then reports event 103 with
                    // the channel id. A stored channel of "0" falls back to the channel id from
                    // VersionManager, and an empty channel is reported as 0.
                    Intent intent = new Intent(getPackageName() + "add_game");
                    intent.putExtra("pkg", pkgName);
                    sendBroadcast(intent);
                    String channel = PrefsHelper.getInstance().getChannel(context);
                    if (TextUtils.equals(channel, "0")) {
                        VersionManager mVm = VersionManager.getInstance();
                        mVm.init(context);
                        channel = mVm.getChannelId();
                    }
                    DataReporter.getInstance().newEvent().setCode(103).setAction(
                            TextUtils.isEmpty(channel) ? 0 : Integer.valueOf(channel))
                            .build().send(context);
                    break;
                case 9:
                    checkAppListCopy();
                    break;
                case 8:
                    // Initialises and attaches AppInfoManager once per process, guarded by
                    // ChannelInfo's ready flag. Exceptions are only logged. resourceCheckPending
                    // is cleared either way, so a later onResume can schedule this again.
                    try {
                        if (!ChannelInfo.isAppInfoReady()) {
                            AppInfoManager aim = AppInfoManager.getInstance();
                            aim.init((Application) AddPrivGameActivity.this.getApplicationContext(), (Application) AddPrivGameActivity.this.getApplicationContext());
                            aim.attach((Application) AddPrivGameActivity.this.getApplicationContext());
                            ChannelInfo.setAppInfoReady(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    resourceCheckPending = false;
                    break;
                case 10:
                    // Posted by the loader thread when no cache file exists, because a dialog can
                    // only be shown from the main thread.
                    showLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            if (waitingInit && action.equals("com.galtenor.kxqp.action.init.finish")) {
                waitingInit = false;
                intent.getStringExtra("pkg");
                handler.removeMessages(3);
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 500);
            } else if (action.equals("com.galtenor.kxqp.action.update.cacheap")) {
                // The cache list on disk changed, so the whole list is reloaded at once.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 0);
            } else if ((context.getPackageName() + ".b64.action.addList.done").equals(action)) {
                Log.d("AddPrivGameActivity", "boadcast .b64.action.addList.done from=" + intent.getIntExtra("from", -1));
                // Only adds reported with from == 2 are handled here. They follow the same path as
                // a user tap in addGame: message 6 broadcasts and reports, and message 1 refreshes
                // 500 ms later with arg1 0.
                if (intent.getIntExtra("from", -1) == 2) {
                    String pkg = intent.getStringExtra("pkg");
                    handler.removeMessages(6);
                    Message toastMsg = handler.obtainMessage(6);
                    toastMsg.obj = pkg;
                    handler.sendMessage(toastMsg);
                    handler.removeMessages(1);
                    Message msg = handler.obtainMessage(1);
                    msg.arg1 = 0;
                    msg.obj = pkg;
                    handler.sendMessageDelayed(msg, 500);
                }
            }
        }
    };

    /**
     * Builds a list row from a cache entry, or returns null when the entry does not qualify or the
     * package is no longer installed. An entry qualifies if it passes the first test group (bit 0
     * of flags clear, a save path under /data/app, or canRecommend) and the package is either new,
     * or its game entry has status 4, or its download state is 0 with no save file on disk. The
     * host package is mapped to null in appMap, so it is always rejected.
     */
    private AppInfo createAppInfo(CacheAppInfo ca) {
        String savePath = ChannelInfo.getInstance().getSavePath(ca.packageName);
        // generateCache stores ApplicationInfo.flags here, and bit 0 of those flags is
        // FLAG_SYSTEM. A nonzero value therefore marks a system app, which is only accepted
        // through the save-path or canRecommend tests.
        int installFlag = ca.flags & 1;
        AppInfo info = null;

        // Evaluated left to right with short-circuiting, so canRecommend, which appends to the
        // static recentAddedPkgs, runs only for entries that fail the first two tests.
        if ((installFlag == 0
                || savePath != null && savePath.startsWith("/data/app")
                || canRecommend(ca.packageName))
                && (!appMap.containsKey(ca.packageName)
                || appMap.get(ca.packageName) != null
                && (appMap.get(ca.packageName).status == 4
                || appMap.get(ca.packageName).downloadState == 0
                && (appMap.get(ca.packageName).savePath == null
                || appMap.get(ca.packageName).savePath != null
                && !new File(appMap.get(ca.packageName).savePath).exists())))) {
            String label = ca.label, pkg = ca.packageName, versionName = ca.versionName;
            int versionCode = ca.versionCode;
            Drawable icon = null;
            if (ca.iconPath != null && new File(ca.iconPath).exists()) {
                Bitmap bmp = BitmapFactory.decodeFile(ca.iconPath);
                if (bmp != null) {
                    icon = new BitmapDrawable(getResources(), bmp);
                }
            }

            PackageInfo info2 = null;

            if (packageManager == null) {
                packageManager = getPackageManager();
            }
            // getPackageInfo throws NameNotFoundException for a package that has been removed
            // since it was cached. That leaves info2 null, and the entry is dropped.
            try {
                info2 = packageManager.getPackageInfo(ca.packageName, 0);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
            }
            if (info2 == null) {
                return null;
            }

            // If either the cached icon or label is missing, all display fields are taken from the
            // installed package, so label, version and icon stay consistent with each other.
            if (icon == null || label == null) {
                label = info2.applicationInfo.loadLabel(packageManager).toString();
                pkg = info2.packageName;
                versionName = info2.versionName;
                versionCode = info2.versionCode;
                icon = info2.applicationInfo.loadIcon(packageManager);
            }
            if (versionManager == null) {
                versionManager = VersionManager.getInstance();
                versionManager.init(this);
            }
            // The game id is the decimal string of the String hash of label plus package. It can
            // be negative, and two apps with the same label and package get the same id.
            info = new AppInfo("" + (label + pkg).hashCode(), versionName, "0",
                    label, pkg, 1, 1, 0, 1);
            info.versionCode = versionCode + "";
            info.icon = icon;

            // Entries built from the cache list get appType 8, while loadFromInstalled uses
            // appType 1.
            info.appType = 8;
            info.iconPath = versionManager.getIconPath(info);
            info.description = "";
            info.downloadUrl = "";
            info.md5 = "";
            info.priority = 0;
            info.hidden = false;
            info.downloadProgress = "0";
            info.size = 0;
            info.savePath = savePath;
            info.downloadState = 0;
            info.star = 0;
            info.updateAvailable = false;
            info.publisher = "";
            info.summary = "";
            info.category = 1;
            info.displayFlag = "1";
            info.extra = null;
            // The sort letter comes straight from the cache entry. The installed-app path instead
            // derives it from the pinyin of the name.
            info.setSortLetter(ca.getSortLetter());
        }
        return info;
    }

    private ArrayList<AppInfo>[] groupedApps;

    /**
     * Orders recommendations by how many modules contain each package, most first; ties are broken
     * by position in DefaultPackages.PACKAGES. Example: A in 1 module, B in 3, C in 1 gives B,
     * then A and C in default-package order. Apps that are not in appCountMap are dropped. Lists
     * with fewer than 2 items are returned untouched. The parameter list is cleared and refilled
     * in place, so the caller gets the same object back.
     */
    private List<AppInfo> groupByCategory(List<AppInfo> recommApps) {
        if (recommApps.size() < 2) {
            return recommApps;
        }
        // One bucket per possible module count. Bucket index is count minus 1, so a package found
        // in 2 modules lands in bucket 1.
        groupedApps = new ArrayList[PlatSdk.getModuleCount(context) + 1];
        for (int i = 0; i < groupedApps.length; i++) {
            groupedApps[i] = new ArrayList<AppInfo>();
        }
        Set<String> keys = appCountMap.keySet();
        for (int i = 0; i < recommApps.size(); i++) {
            AppInfo app = recommApps.get(i);
            if (keys.contains(app.packageName)) {
                int count = appCountMap.get(app.packageName);
                groupedApps[count - 1].add(app);
            }
        }

        for (int i = 0; i < groupedApps.length; i++) {
            Collections.sort(groupedApps[i], defaultOrderComparator);
        }
        // 出现模块数多的排在前面
        recommApps.clear();
        for (int i = groupedApps.length - 1; i >= 0; i--) {
            recommApps.addAll(groupedApps[i]);
        }

        return recommApps;
    }

    /**
     * Adds the tapped app to the game space. The recommendation helper is notified on the calling
     * thread, then the game records are written on a background thread. It relies on
     * versionManager having been set by an earlier load.
     */
    private void addGame(final AppInfo info, final boolean isFromService) {
        RecommendHelper helper;
        // In the default mode the shared helper is kept. In any other mode the package is first
        // taken out of AppShortcutGridAdapter's recommended list, and a fresh helper replaces the
        // shared one.
        if (gameMode != 0 && gameFlag == -1) {
            if (recommendHelper == null) {
                recommendHelper=new RecommendHelper();
            }
            helper=recommendHelper;
        } else {
            List<AppInfo> list = AppShortcutGridAdapter.recommNum;
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    AppInfo appInfo = list.get(i);
                    if (appInfo.packageName.equals(info.packageName)) {
                        list.remove(i);
                    }
                }
                AppShortcutGridAdapter.recommNum = list;
            }
            helper=new RecommendHelper();
            recommendHelper=helper;
        }
        helper.onAppAdded(this, info.packageName);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String savePath = ChannelInfo.getInstance().getSavePath(info.packageName);
                    boolean isContains = appMap.containsKey(info.packageName);
                    Log.d("AddPrivGameActivity", "containsKey: " + isContains+ ", " + info.status + ", " + info.appType);
                    // An app already known to the game lists gets its existing record updated in
                    // both the per-source list file and the all-games file (save path, download
                    // status 8). A new app gets its icon saved to info.iconPath, its status reset,
                    // and a new record added.
                    if (isContains) {
                        Map<String, String> executeParams = new HashMap<String, String>();
                        executeParams.put("gtype", String.valueOf(1));
                        executeParams.put("cid", String.valueOf(0));
                        executeParams.put("savepath", savePath);
                        executeParams.put("dstatus", String.valueOf(8));
                        versionManager.updateGameInfo(info.gameId, info.packageName, executeParams, versionManager.getGameListFile(isFromService), true);
                        versionManager.updateGameInfo(info.gameId, info.packageName, executeParams, versionManager.getAllGameListFile(), true);
                    } else {
                        Bitmap adBmp = ChannelInfo.drawableToBitmapDrawable(info.icon, AddPrivGameActivity.this.context).getBitmap();
                        ChannelInfo.saveBitmap(adBmp, info.iconPath);
                        info.extra = null;
                        info.savePath = savePath;
                        boolean isAppSuc = versionManager.updateGameStatus(info.packageName, -1, 0, isFromService);
                        if (isAppSuc) {
                            versionManager.resetGame(info.packageName, isFromService);
                        }
                        versionManager.addGame(info, isFromService);
                    }
                    ChannelInfo.getInstance().onGameAdded(AddPrivGameActivity.this, info.packageName);
                    boolean isConfigSuc = ChannelInfo.getInstance().configGame(info.packageName, AddPrivGameActivity.this);
                    // applyConfig runs only when configGame reports success.
                    if (isConfigSuc) {
                        ChannelInfo.getInstance().applyConfig(AddPrivGameActivity.this);
                    }
                    versionManager.setGameState(info.packageName, VersionManager.STATE_ADDED);
                    // Adds that come from a service do not refresh this screen or send the add
                    // broadcast. For user taps, message 6 reports the add and message 1 reloads
                    // the list 500 ms later.
                    if (!isFromService) {
                        handler.removeMessages(6);
                        Message toastMsg = handler.obtainMessage(6);
                        toastMsg.obj = info.packageName;
                        handler.sendMessage(toastMsg);
                        handler.removeMessages(1);
                        Message msg = handler.obtainMessage(1);
                        msg.arg1 = 0;
                        msg.obj = info.packageName;
                        handler.sendMessageDelayed(msg, 500);
                    }
                    // For this one package, the app is prepared through PlatSdk right after it is
                    // added, but only when its installed source directory is known.
                    if (info.packageName.equals("com.tencent.mm")) {
                        PackageInfo pinfo = AppInfoManager.getInstance().getPackageInfo("com.tencent.mm", 0);
                        if (pinfo != null && pinfo.applicationInfo != null && !TextUtils.isEmpty(pinfo.applicationInfo.sourceDir)) {
                            PlatSdk.prepareApp(AddPrivGameActivity.this.context,
                                    "com.tencent.mm", 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 检查某应用包名是否可以被推荐
     *
     * @param p
     * @return
     */
    private boolean canRecommend(String p) {
        // Returns true for a package from defaultPkgs while fewer than maxRecommend packages have
        // been accepted, and records it in recentAddedPkgs. After that, only the recorded packages
        // still pass. Example: with 10 already recorded, a further default package returns false.
        // Because the call changes static state, the order in which packages are checked decides
        // which 10 are kept.
        if (p == null) return false;
        if (isBlacklisted(p)) return false;
        LinkedList<String> l = recentAddedPkgs;
        if (l.size() >= maxRecommend) {
            return l.contains(p);
        }
        for (int defaultIndex = 0; defaultIndex < defaultPkgs.length; defaultIndex++) {
            String defPkg = defaultPkgs[defaultIndex];
            if (p.equals(defPkg)) {
                if (l.size() < maxRecommend) {
                    if (!l.contains(defaultPkgs[defaultIndex])) {
                        l.add(defaultPkgs[defaultIndex]);
                    }
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * True for packages recorded from the SMS, wireless-settings and dial intent queries, or whose
     * name ends in ".stk", ".stk1" or ".stk2". Null and empty names are never treated as system
     * packages.
     */
    private boolean isSystemPkg(String pkg) {
        if (pkg == null || pkg.length() == 0) {
            return false;
        }
        Object result = systemAppPkgs.get(pkg);
        return result != null || pkg.endsWith(".stk")
                || pkg.endsWith(".stk1") || pkg.endsWith(".stk2");
    }

    /**
     * A package is hidden if it is null, equals the stored ext_app_info package, appears in
     * ChannelInfo's excluded list (exact match), or matches the black list described below. The
     * first test that hits returns.
     */
    private boolean isBlacklisted(String pkg) {
        boolean blacklisted = false;
        if (pkg == null) {
            blacklisted = true;
            return blacklisted;
        }

        String extPkg = com.galtenor.kxqp.common.PrefsHelper.getString(context, "ext_app_info", "pkg", null);
        if (extPkg != null && extPkg.equals(pkg)) {
            blacklisted = true;
            return blacklisted;
        }
        ArrayList<String> list = ChannelInfo.getExcludedPackages(context);
        if (list != null && list.size() > 0) {
            for (String a : list) {
                if (TextUtils.equals(a, pkg)) {
                    blacklisted = true;
                    return blacklisted;
                }
            }
        }

        SharedPreferences sp = getSharedPreferences("appsConfig",
                Context.MODE_PRIVATE);
        String blackList = sp.getString("black_list", null);
        // Without a stored black_list, the built-in list is matched exactly. A stored list is
        // split on ";" and matched by substring, so "foo" also blocks "com.foo.bar". Empty
        // segments are skipped.
        if (blackList == null) {
            for (String black : DefaultBlackList.packages) {
                if (pkg.equals(black)) {
                    blacklisted = true;
                    break;
                }
            }
        } else {
            String[] blackStrs = blackList.split(";");
            for (String black : blackStrs) {
                if (black.length() > 0 && pkg.contains(black)) {
                    blacklisted = true;
                    break;
                }
            }
        }
        return blacklisted;
    }

    /**
     * Runs on the main thread through message 0 and hands the work to a new thread. The cache file
     * is checked every time, and its presence decides which loader refreshData will use.
     */
    private void loadAppList() {
        if (loading) // 避免回到前台时如果正在读取则不再执行
        {
            return;
        }

        loading = true;
        if (versionManager == null) {
            versionManager = VersionManager.getInstance();
            versionManager.init(this);
        }
        /* 如果有缓存文件，则优先读取 */
        cacheThread = new Thread() {
            @Override
            public void run() {
                // The same path is read by readCacheConfig and loadCacheList.
                String cacheListPath = versionManager.getConfigRoot() + "game_res/3rd/config/cache_list.config";
                cacheListExists = new File(cacheListPath).exists();
                if (cacheListExists) {
                    // loadCacheList must finish before generateCache starts, because the generator
                    // skips every package already present in cacheAppIndex.
                    loadCacheList(); // 读取 cache_list.config 至 cacheAppList, cacheAppIndex
                    if (!generatingCache) {
                        generatingCache = true;
                        generateCache();
                    }
                } else {
                    // In this branch cacheListExists is false, so refreshData later takes the
                    // loadFromInstalled path. Message 10 shows the loading dialog from the main
                    // thread while that slower scan runs.
                    readCacheConfig(); // 读取 cache_list.config 至 cacheAppMap
                    handler.removeMessages(10);
                    handler.sendEmptyMessage(10);
                }
                refreshData();
                handler.sendEmptyMessage(2);
                // Cleared only after message 2 has been posted, so a reload requested during
                // publishing is ignored rather than run twice.
                loading = false;
                if (firstLoad) {
                    versionManager = VersionManager.getInstance();
                    versionManager.init(AddPrivGameActivity.this);
                    cacheVersion = versionManager.getCacheVersion();
                    firstLoad = false;
                }
            }
        };
        cacheThread.start();
    }

    /**
     * Allow filter read from the app_list preference. With no stored list, every non-empty package
     * passes. Otherwise the value is split on ";" and a package passes if it contains any
     * non-empty entry. Example: the list "game;" lets "com.x.game.hd" through. Null and empty
     * names never pass.
     */
    private boolean isInAppList(String p) {
        if (p == null || p.length() == 0) {
            return false;
        }
        SharedPreferences sp = getSharedPreferences("appsConfig",
                Context.MODE_PRIVATE);
        String s = sp.getString("app_list", null);
        if (s == null) {
            return true;
        }
        String[] ss = s.split(";");
        if (ss != null) {
            for (int i = 0; i < ss.length; i++) {
                if (ss[i].length() > 0 && p.contains(ss[i])) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * 每次开启自选列表界面都去检查未缓存的游戏 如果有就去缓存一份
     */
    private synchronized void generateCache() {
        generatingCache = true;
        Thread t = new Thread() {

            @Override
            public void run() {
                Log.v("AddPrivGameActivity", "checkCacheApp needGeneratgeCache :" + needGenerateCache);
                generatingCache = true;
                CacheAppUtils.startGenerate(AddPrivGameActivity.this);
                PackageManager pm = AddPrivGameActivity.this.getPackageManager();
                ArrayList<CacheAppInfo> cacheAppList = null;
                List<ApplicationInfo> installedApps = null;
                // 获取到的已安装应用列表，如果获取失败，会为null
                try {
                    // Null when the installed list cannot be read. The loop then runs zero times
                    // and only previously cached entries are merged.
                    installedApps = CacheAppUtils.getInstalledApplications(context);
                } catch (Exception e) {
                }
                int installedSize = 0;
                if (installedApps != null) {
                    installedSize = installedApps.size();
                }
                for (int i = 0; i < installedSize; i++) {
                    try {
                        ApplicationInfo info = null;
                        if (installedApps != null && installedApps.size() > 0) {
                            info = installedApps.get(i);
                        }
                        if (cacheAppIndex != null) {
                            // Packages already present in the cache index are skipped, so each run
                            // only handles apps installed since the last cache.
                            if (cacheAppIndex.containsKey(info.packageName)) {
                                continue;
                            }
                        }

                        if (CacheAppUtils.isSystemApp(info)) {
                            continue;
                        }

                        if (pm.getLaunchIntentForPackage(info.packageName) == null) {
                            continue;
                        }

                        String pkg, ver, label, path;
                        int versionCode;
                        Drawable icon;
                        PackageInfo pinfo = pm.getPackageInfo(info.packageName,
                                0);

                        pkg = pinfo.packageName;
                        ver = pinfo.versionName;
                        versionCode = pinfo.versionCode;
                        label = info.loadLabel(pm).toString();
                        icon = pinfo.applicationInfo.loadIcon(pm);
                        path = versionManager.getResourceRoot() + "game_res/3rd/icon/" + pkg + ".png";
                        Bitmap bmp = null;
                        bmp = ChannelInfo.drawableToBitmap(icon);
                        // An app whose icon cannot be turned into a bitmap, or which has no label,
                        // is left out of the cache and no icon file is written for it.
                        if (bmp != null && label != null) {
                            ChannelInfo.saveBitmap(bmp, path);
                        } else {
                            continue;
                        }

                        if (cacheAppList == null) {
                            cacheAppList = new ArrayList<CacheAppInfo>();
                        }
                        cacheAppList.add(new CacheAppInfo(pkg, label, versionCode,
                                ver, path, info.flags));
                    } catch (Exception e) {

                    }
                }
                if (cacheAppList == null) {
                    cacheAppList = new ArrayList<CacheAppInfo>();
                }
                // The new entries are merged with the existing cache list and saved as
                // concatenated config strings. An empty merge result leaves the file on disk
                // unchanged.
                ArrayList<CacheAppInfo> list = CacheAppUtils.mergeCacheList(AddPrivGameActivity.this, cacheAppList);
                if (list != null && list.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < list.size(); i++) {
                        CacheAppInfo ci = list.get(i);
                        sb.append(CacheAppInfo.toConfigString(ci));
                    }
                    Log.v("AddPrivGameActivity", sb.toString());
                    versionManager.getCacheVersion();
                    versionManager.saveCacheList(sb.toString());
                }

                CacheAppUtils.finishGenerate();
                generatingCache = false;
                // Set by onResume when the cache had not been generated yet. The freshly saved
                // list is then reloaded, refreshData rebuilds the rows, and message 2 publishes
                // them. The cache is marked generated so later visits skip this step.
                if (needGenerateCache) { // 刷新app_list列表与缓存列表
                    needGenerateCache = false;
                    Log.v("AddPrivGameActivity", "needGeneratgeCache end ");
                    versionManager.getCacheVersion();
                    loadCacheList();
                    refreshData();
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                    CacheAppUtils.setCacheGenerated(AddPrivGameActivity.this, true);
                }
            }

        };
        t.start();

    }

    /**
     * 更新 appMap installedApps recommApps 等列表； 需要被放到子线程执行；需要加锁；
     */
    private synchronized void refreshData() {
        appMap.clear();
        VersionManager mVm = VersionManager.getInstance();
        mVm.init(this);
        List<AppInfo> listA = mVm.getGameList(false);
        List<AppInfo> listB = mVm.getDownloadGameList(false, true);
        listA.addAll(listB);
        // Maps the host's own package to null, so it never shows up as an app to add.
        appMap.put(getPackageName(), null);
        for (AppInfo appInfo : listA) {
            appMap.put(appInfo.packageName, appInfo);
        }
        // The cache path is chosen only when the file existed at the last load and both the index
        // and the list are non-empty; any other case falls back to the installed-app scan.
        if (cacheListExists && cacheAppIndex != null
                && cacheAppList != null && cacheAppIndex.size() > 0 && cacheAppList.size() > 0) {
            loadFromCacheList();
        } else {
            loadFromInstalled();
        }
        // Channel-specific apps are appended after the loaders have filled recommApps, so they
        // come after any grouping.
        CustomizedApkUtil.addCustomAppToList(this, recommApps);
    }

    /**
     * 与系统已安装列表比对，把新增的分类为installedApps, recommApps
     */
    private void loadFromInstalled() {
        PackageManager pm = getPackageManager();
        boolean listUpdatingBeforeInit = listUpdating;
        insertIndex = 0;
        int installedAppsSize = installedApps.size();
        // 获取到的已安装应用列表，如果获取失败，会为null
        List<ApplicationInfo> appList = null;
        try {
            appList = CacheAppUtils.getInstalledApplications(this.context);
        } catch (Exception e) {
        }
        /* 记录系统应用的包名 */
        List<ResolveInfo> systl;
        try {
            // The result of this first SENDTO query is not used; the SMS query below decides, and
            // SENDTO is queried again only when no SMS handler is found.
            Intent sentToIntent = new Intent(Intent.ACTION_SENDTO);
            pm.queryIntentActivities(sentToIntent, 0);
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            // 没有短信应用时改用 SENDTO 的查询结果
            systl = pm.queryIntentActivities(smsIntent, 0);
            if (systl == null || systl.size() == 0) {
                systl = pm.queryIntentActivities(new Intent(Intent.ACTION_SENDTO), 0);
            }
            for (int j = 0; j < systl.size(); j++) {
                ResolveInfo tmp = systl.get(j);
                systemAppPkgs.put(tmp.activityInfo.packageName, true);
            }
            systl = pm.queryIntentActivities(new Intent(
                    "android.settings.WIRELESS_SETTINGS"), 0);
            for (int j = 0; j < systl.size(); j++) {
                ResolveInfo tmp = systl.get(j);
                systemAppPkgs.put(tmp.activityInfo.packageName, true);
            }
            systl = pm.queryIntentActivities(new Intent(Intent.ACTION_DIAL), 0);
            for (int j = 0; j < systl.size(); j++) {
                ResolveInfo tmp = systl.get(j);
                systemAppPkgs.put(tmp.activityInfo.packageName, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            recommApps.clear();
            VersionManager mVm = VersionManager.getInstance();
            mVm.init(this);
            int size;
            if (appList != null && appList.size() > 0) {
                size = appList.size();
            } else {
                // When the installed list is unavailable, the final scan walks defaultPkgs
                // instead, looking each package up through getApplicationInfo.
                size = defaultPkgs.length;
            }
            Map<String, Object> pkgsAdded = new HashMap<String, Object>();
            // For game type 93, candidates come from module membership (appCountMap) rather than
            // defaultPkgs. A candidate also needs a cacheAppMap entry and must not be in appMap.
            if (SwipeConfig.getGameType(context) == 93) {//平台应用的处理
                countSdkApps();
                Iterator<String> iterator = appCountMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (cancelled) {
                        break;
                    }

                    if (!listUpdatingBeforeInit && listUpdating) {
                        Collections.sort(installedApps, sorter);
                        handler.removeMessages(4);
                        Message msg = handler.obtainMessage(4);
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                        break;
                    }

                    if (pkgsAdded.containsKey(key)) {
                        continue;
                    }
                    if (appMap.containsKey(key)) {
                        continue;
                    }
                    try {
                        if (!cacheAppMap.containsKey(key)) {
                            continue;
                        }
                        CacheAppInfo ca = cacheAppMap.get(key);
                        String label = ca.label, pkg = ca.packageName, ver = ca.versionName;
                        int versionCode = ca.versionCode;
                        Drawable icon = null;
                        if (ca.iconPath != null && new File(ca.iconPath).exists()) {
                            Bitmap bmp = BitmapFactory.decodeFile(ca.iconPath);
                            if (bmp != null) {
                                icon = new BitmapDrawable(getResources(), bmp);
                            }
                        }

                        // Throws NameNotFoundException for a package that is not installed. The
                        // inner catch then skips that candidate silently.
                        PackageInfo info2 = pm.getPackageInfo(key, 0);
                        if (icon == null || label == null) {
                            if (info2 != null) {
                                label = info2.applicationInfo.loadLabel(pm).toString();
                                pkg = info2.packageName;
                                ver = info2.versionName;
                                versionCode = info2.versionCode;
                                if (cacheListExists) {
                                    icon = info2.applicationInfo.loadIcon(pm);
                                }
                            }
                            // Parsed as (icon == null && cacheListExists) || label == null.
                            // Without a cache file an entry may keep a null icon, which getView
                            // later loads lazily.
                            if (icon == null && cacheListExists || label == null) {
                                continue;
                            }
                        }

                        AppInfo info = new AppInfo((label + pkg).hashCode() + "", ver, "0",
                                label, pkg, 1, 1, 0, 1);
                        info.versionCode = versionCode + "";
                        info.icon = icon;

                        info.appType = 1;
                        info.iconPath = mVm.getIconPath(info);
                        info.description = "";
                        info.downloadUrl = "";
                        info.md5 = "";
                        info.priority = 0;
                        info.hidden = false;
                        info.downloadProgress = "0";
                        info.size = 0;
                        info.savePath = ChannelInfo.getInstance().getSavePath(pkg);
                        info.downloadState = 0;
                        info.star = 0;
                        info.updateAvailable = false;
                        info.publisher = "";
                        info.summary = "";
                        info.category = 1;
                        info.displayFlag = "1";
                        info.extra = null;
                        // Recording the package here keeps the later installed-app scan from
                        // listing the same app a second time in the lower section.
                        pkgsAdded.put(pkg, pkg);

                        boolean defrecomm = false;
                        if (defaultRecommend != null) {
                            for (String s : defaultRecommend) {
                                if (info.packageName.equals(s)) {
                                    defrecomm = true;
                                    break;
                                }
                            }
                        }
                        if (!defrecomm) {
                            // 字母排序
                            String firstLetter = pinyinHelper.getPinyin(info.appName).substring(0, 1).toUpperCase();
                            if (firstLetter.matches("[A-Z]")) {
                                info.setSortLetter(firstLetter.toUpperCase());
                            } else {
                                info.setSortLetter("#");
                            }
                            boolean isFirstPkg = false;
                            if (firstPkgs != null) {
                                for (String s1 : firstPkgs) {
                                    if (info.packageName.equals(s1)) {
                                        isFirstPkg = true;
                                        break;
                                    }
                                }
                            }
                            if (!isFirstPkg) {
                                recommApps.add(info);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                recommApps = groupByCategory(recommApps);
            } else {//非平台 走老逻辑
                // Default packages that pass canRecommend go to the hot section. Every other
                // default package is written straight into installedApps at insertIndex.
                for (int i = 0; i < defaultPkgs.length; i++) {
                    if (cancelled) {
                        break;
                    }

                    if (!listUpdatingBeforeInit && listUpdating) {
                        Collections.sort(installedApps, sorter);
                        handler.removeMessages(4);
                        Message msg = handler.obtainMessage(4);
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                        break;
                    }

                    if (pkgsAdded.containsKey(
                            defaultPkgs[i])) {
                        continue;
                    }
                    if (appMap.containsKey(defaultPkgs[i])) {
                        continue;
                    }
                    try {
                        // 根据之前定义的一些包名生成应用列表数据源
                        String label = null, pkg = null, ver = null;
                        int versionCode = 0;
                        Drawable icon = null;
                        if (cacheAppMap.containsKey(defaultPkgs[i])) {
                            CacheAppInfo ca = cacheAppMap
                                    .get(defaultPkgs[i]);
                            label = ca.label;
                            pkg = ca.packageName;
                            ver = ca.versionName;
                            versionCode = ca.versionCode;
                            if (ca.iconPath != null && new File(ca.iconPath).exists()) {
                                Bitmap bmp = BitmapFactory
                                        .decodeFile(ca.iconPath);
                                if (bmp != null) {
                                    icon = new BitmapDrawable(getResources(), bmp);
                                }
                            }
                        }

                        PackageInfo info2 = pm.getPackageInfo(
                                defaultPkgs[i], 0);
                        if (icon == null || label == null) {
                            if (info2 != null) {
                                label = info2.applicationInfo.loadLabel(pm).toString();
                                pkg = info2.packageName;
                                ver = info2.versionName;
                                versionCode = info2.versionCode;
                                if (cacheListExists) {
                                    icon = info2.applicationInfo.loadIcon(pm);
                                }
                            }
                            if (icon == null && cacheListExists || label == null) {
                                continue;
                            }
                        }

                        AppInfo info = new AppInfo((label + pkg).hashCode() + "", ver, "0",
                                label, pkg, 1, 1, 0, 1);
                        info.versionCode = versionCode + "";
                        info.icon = icon;

                        info.appType = 1;
                        info.iconPath = mVm.getIconPath(info);
                        info.description = "";
                        info.downloadUrl = "";
                        info.md5 = "";
                        info.priority = 0;
                        info.hidden = false;
                        info.downloadProgress = "0";
                        info.size = 0;
                        info.savePath = ChannelInfo.getInstance()
                                .getSavePath(pkg);
                        info.downloadState = 0;
                        info.star = 0;
                        info.updateAvailable = false;
                        info.publisher = "";
                        info.summary = "";
                        info.category = 1;
                        info.displayFlag = "1";
                        info.extra = null;
                        pkgsAdded.put(pkg, pkg);

                        boolean defrecomm = false;
                        if (defaultRecommend != null) {
                            for (String s : defaultRecommend) {
                                if (info.packageName.equals(s)) {
                                    defrecomm = true;
                                    break;
                                }
                            }
                        }
                        if (defrecomm) {
                            continue;
                        }
                        // 字母排序
                        String firstLetter = pinyinHelper.getPinyin(info.appName).substring(0, 1).toUpperCase();
                        if (firstLetter.matches("[A-Z]")) {
                            info.setSortLetter(firstLetter.toUpperCase());
                        } else {
                            info.setSortLetter("#");
                        }
                        boolean isFirstPkg = false;
                        if (firstPkgs != null) {
                            for (String s1 : firstPkgs) {
                                if (info.packageName.equals(s1)) {
                                    isFirstPkg = true;
                                    break;
                                }
                            }
                        }
                        if (isFirstPkg) {
                            continue;
                        }
                        if (canRecommend(info.packageName)) {
                            recommApps.add(info);
                            continue;
                        }
                        // Overwrites an old slot while still inside the previous list's size,
                        // otherwise appends. This keeps the list object the adapter holds, and
                        // message 2 trims the leftover tail.
                        if (installedAppsSize > insertIndex) {
                            installedApps.set(insertIndex++, info);
                        } else {
                            insertIndex++;
                            installedApps.add(info);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Scans every installed app (or defaultPkgs as a fallback) into the lower section. A
            // package is skipped if it is system, not allowed by isInAppList, blacklisted, already
            // listed, already a game, not launchable, or a first-screen package.
            for (int jIndex = 0; jIndex < size; jIndex++) {
                if (cancelled) {
                    break;
                }

                if (!listUpdatingBeforeInit && listUpdating) {
                    Collections.sort(installedApps, sorter);
                    handler.removeMessages(4);
                    Message msg = handler.obtainMessage(4);
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                    break;
                }

                String pkg = null, ver = null, label = null;
                Drawable icon = null;
                int versionCode = 0;
                try {
                    ApplicationInfo info;
                    if (appList != null && appList.size() > 0) {
                        info = appList.get(jIndex);
                    } else {
                        try {
                            info = pm.getApplicationInfo(defaultPkgs[jIndex], 0);
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    // 推荐列表中的应用不在安装列表中显示
                    if (defaultRecommend != null) {
                        boolean defrecomm = false;
                        for (String s : defaultRecommend) {
                            if (info.packageName.equals(s)) {
                                defrecomm = true;
                                break;
                            }
                        }
                        if (defrecomm) {
                            continue;
                        }
                    }

                    if (cacheAppMap.containsKey(info.packageName)) {
                        CacheAppInfo ca = cacheAppMap.get(info.packageName);
                        label = ca.label;
                        pkg = ca.packageName;
                        ver = ca.versionName;
                        versionCode = ca.versionCode;
                        if (ca.iconPath != null && new File(ca.iconPath).exists()) {
                            Bitmap bmp = BitmapFactory.decodeFile(ca.iconPath);
                            if (bmp != null) {
                                icon = new BitmapDrawable(getResources(), bmp);
                            }
                        }
                    }

                    PackageInfo info2 = pm.getPackageInfo(info.packageName, 0);
                    // getPackageInfo throws for packages that vanished while scanning; the outer
                    // catch of this iteration then skips them.
                    if (info2 == null || CacheAppUtils.isSystemApp(info)) {
                        continue;
                    }

                    if (!isInAppList(info.packageName)
                            || isBlacklisted(info.packageName)) {
                        continue;
                    }

                    // When the cache gave no usable label or icon, pkg and version data come from
                    // the installed package. Without a cache entry pkg would otherwise still be
                    // null here.
                    if (label == null || label.length() == 0
                            || icon == null) {
                        pkg = info2.packageName;
                        ver = info2.versionName;
                        versionCode = info2.versionCode;
                    }

                    ChannelInfo.getInstance().getSavePath(info.packageName);
                    if (pkgsAdded.containsKey(pkg)) {
                        continue;
                    }
                    // Apps already in the game lists are skipped, with the same exceptions
                    // createAppInfo allows: status 4, or download state 0 with no save file on
                    // disk. The host's own null entry is always skipped.
                    if (appMap.containsKey(pkg)) {
                        if (appMap.get(pkg) == null
                                || appMap.get(pkg).status != 4
                                && (appMap.get(pkg).downloadState != 0
                                || appMap.get(pkg).savePath != null
                                && new File(appMap.get(pkg).savePath).exists())) {
                            continue;
                        }
                    }

                    // 若本地图片不存在则直接用系统自带提供
                    if (label == null || label.length() == 0) {
                        label = info.loadLabel(pm).toString();
                    }
                    // Icons are loaded eagerly only when a cache file exists; otherwise getView
                    // loads them when the row is first drawn.
                    if (icon == null && cacheListExists) {
                        icon = info2.applicationInfo.loadIcon(getPackageManager());
                    }

                    AppInfo appInfo = new AppInfo("" + (label + pkg).hashCode(),
                            ver, "0", label, pkg, 1, 1, 0, 1);
                    appInfo.versionCode = versionCode + "";
                    appInfo.icon = icon;
                    appInfo.appType = 1;
                    appInfo.iconPath = mVm.getIconPath(appInfo);
                    appInfo.description = "";
                    appInfo.downloadUrl = "";
                    appInfo.md5 = "";
                    appInfo.priority = 0;
                    appInfo.hidden = false;
                    appInfo.downloadProgress = "0";
                    appInfo.size = 0;
                    appInfo.savePath = "";
                    appInfo.downloadState = 0;
                    appInfo.star = 0;
                    appInfo.updateAvailable = false;
                    appInfo.publisher = "";
                    appInfo.summary = "";
                    appInfo.category = 1;
                    appInfo.displayFlag = "1";
                    appInfo.extra = null;

                    if (cancelled) {
                        break;
                    }
                    // The refresh check is repeated after the row is built, because building it
                    // (icon decoding, label loading) can take long enough for a refresh to start.
                    if (!listUpdatingBeforeInit && listUpdating) {
                        handler.removeMessages(4);
                        Collections.sort(installedApps, sorter);
                        Message msg = handler.obtainMessage(4);
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                        break;
                    }

                    // 字母排序
                    String firstLetter = pinyinHelper.getPinyin(appInfo.appName).substring(0, 1).toUpperCase();
                    if (firstLetter.matches("[A-Z]")) {
                        appInfo.setSortLetter(firstLetter.toUpperCase());
                    } else {
                        appInfo.setSortLetter("#");
                    }

                    try {
                        PackageManager pm1 = getApplication().getPackageManager();
                        boolean hasLaunchApp = pm1
                                .getLaunchIntentForPackage(pkg) != null;
                        // Only apps with a launcher entry are listed, since an added game has to
                        // be startable.
                        if (hasLaunchApp) {
                            boolean isFirstPkg = false;
                            if (firstPkgs != null) {
                                for (String s1 : firstPkgs) {
                                    if (appInfo.packageName.equals(s1)) {
                                        isFirstPkg = true;
                                        break;
                                    }
                                }
                            }
                            if (!isFirstPkg) {
                                if (installedAppsSize > insertIndex) {
                                    installedApps.set(insertIndex++, appInfo);
                                } else {
                                    insertIndex++;
                                    installedApps.add(appInfo);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clears listUpdating only when this call is the refresh that set it. An interrupted first
        // load leaves the flag for the refresh that follows, and that refresh clears it when it
        // finishes.
        if (listUpdatingBeforeInit) {
            listUpdating = false;
        }

        cancelled = false;
        // AppSorter orders the final rows; the adapter's letter headers depend on rows with the
        // same letter being adjacent.
        Collections.sort(installedApps, sorter);
    }

    /**
     * 从cache_list.config中读取列表，与系统已安装列表比对，把新增的分类为installedApps, recommApps
     */
    private void loadFromCacheList() {
        PackageManager pm = getPackageManager();
        insertIndex = 0;
        int installedAppsSize = installedApps.size();
        try {
            /* 记录系统应用的包名 */
            List<ResolveInfo> systl;

            Intent sentToIntent = new Intent(Intent.ACTION_SENDTO);
            pm.queryIntentActivities(sentToIntent, 0);
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            systl = pm.queryIntentActivities(smsIntent, 0);
            if (systl == null || systl.size() == 0) {
                systl = pm.queryIntentActivities(new Intent(Intent.ACTION_SENDTO), 0);
            }
            for (int j = 0; j < systl.size(); j++) {
                ResolveInfo tmp = systl.get(j);
                systemAppPkgs.put(tmp.activityInfo.packageName, true);
            }
            systl = pm.queryIntentActivities(new Intent(
                    "android.settings.WIRELESS_SETTINGS"), 0);
            for (int j = 0; j < systl.size(); j++) {
                ResolveInfo tmp = systl.get(j);
                systemAppPkgs.put(tmp.activityInfo.packageName, true);
            }
            systl = pm.queryIntentActivities(new Intent(Intent.ACTION_DIAL), 0);
            for (int j = 0; j < systl.size(); j++) {
                ResolveInfo tmp = systl.get(j);
                systemAppPkgs.put(tmp.activityInfo.packageName, true);
            }
        } catch (Exception e) {

        }

        try {
            // Hides the list until the first progress message, which clears this flag for positive
            // counts.
            listUpdating = true;

            recommApps.clear();

            VersionManager mVm = VersionManager.getInstance();
            mVm.init(this);
            Set<String> pkgs = new HashSet<String>();
            int installedAppsNum = 0;
            // Outside game type 93, only default packages that pass isInAppList, are not already
            // games, are not first-screen packages, are cached, and pass canRecommend are
            // recommended.
            if (SwipeConfig.getGameType(context) != 93) {//非平台，走老逻辑
                for (int i = 0; i < defaultPkgs.length; i++) {
                    if (isInAppList(defaultPkgs[i])
                            && !appMap.containsKey(defaultPkgs[i])) {
                        /*
                         * 如果是默认推荐应用,且是第一屏应用，则不再显示在这里
                         */
                        if (isFirstPkg(defaultPkgs[i])) {
                            continue;
                        }
                        try {
                            AppInfo info = null;
                            if (cacheAppIndex.containsKey(defaultPkgs[i])) {
                                Integer pos = cacheAppIndex.get(defaultPkgs[i]);
                                info = createAppInfo(cacheAppList.get(pos));
                            }

                            if (info != null && canRecommend(info.packageName)) {
                                recommApps.add(info);
                                pkgs.add(info.packageName);
                                // Progress is posted when the recommended count reaches 9, 19, 29
                                // and so on, since (size + 1) % 10 is then 0. Example: the 9th
                                // recommendation sends arg1 9, and the adapter shows 9 rows.
                                installedAppsNum = (recommApps.size() + 1) % 10;
                                if (installedAppsNum == 0) {
                                    handler.removeMessages(4);
                                    Message msg = handler.obtainMessage(4);
                                    msg.arg1 = recommApps.size();
                                    handler.sendMessage(msg);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("AddPrivGameActivity", e.getLocalizedMessage());
                        }
                    }
                }
            }else{//平台应用的处理
                // For game type 93, candidates are the module packages. pkgs keeps a package from
                // being recommended twice and from appearing again in the lower section.
                countSdkApps();
                Set<String> keys = appCountMap.keySet();
                for (String pkg : keys) {

                    if (appMap.containsKey(pkg)) {
                        //已安装
                        continue;
                    }
                    /*
                     * 如果是默认推荐应用,且是第一屏应用，则不再显示在这里
                     */
                    if (isFirstPkg(pkg)) {
                        continue;
                    }
                    try {
                        AppInfo info = null;
                        if (cacheAppIndex.containsKey(pkg)) {
                            Integer pos = cacheAppIndex.get(pkg);
                            info = createAppInfo(cacheAppList.get(pos));
                        }
                        if (info == null) {//在cache_list中没找到
                            continue;
                        }
                        if (pkgs.contains(info.packageName)) {
                            continue;
                        }
                        recommApps.add(info);
                        pkgs.add(info.packageName);
                        installedAppsNum = (recommApps.size() + 1) % 10;
                        if (installedAppsNum == 0) {
                            Collections.sort(installedApps, sorter);
                            handler.removeMessages(4);
                            Message msg = handler.obtainMessage(4);
                            msg.arg1 = recommApps.size();
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Log.d("AddPrivGameActivity", e.getLocalizedMessage());
                    }
                }

                recommApps = groupByCategory(recommApps);
            }

            // refreshData calls this method only with a non-empty cacheAppList, so size is that
            // list's length.
            int size = 0;
            if (cacheAppList != null && cacheAppList.size() > 0) {
                size = cacheAppList.size();
            } else {
                size = defaultPkgs.length;
            }
            for (int i = 0; i < size; i++) {
                /* 如果是默认推荐应用,且是第一屏应用，则不再显示在这里 */
                CacheAppInfo ca = cacheAppList.get(i);
                // Cached apps go to the lower section only if they are not blacklisted, are
                // allowed by isInAppList, are not already games or recommendations, are not system
                // packages, and are not first-screen packages.
                if (isBlacklisted(ca.packageName)) {
                    continue;
                }
                if (!isInAppList(ca.packageName)
                        || appMap.containsKey(ca.packageName)) {
                    continue;
                }

                if (pkgs.contains(ca.packageName)) {//表示已经被添加
                    continue;
                }
                if (isSystemPkg(ca.packageName)) {
                    continue;
                }
                if (isFirstPkg(ca.packageName)) {
                    continue;
                }
                AppInfo info = createAppInfo(ca);
                if (info != null) {
                    if (installedAppsSize > insertIndex) {
                        installedApps.set(insertIndex++, info);
                    } else {
                        insertIndex++;
                        installedApps.add(info);
                    }
                    // Example: with 4 recommendations, the 5th lower row gives 5 + 4 + 1 = 10, so
                    // message 4 is sent with arg1 9 and the sorted rows become visible.
                    if ((insertIndex + recommApps.size() + 1) % 10 == 0) {
                        Collections.sort(installedApps, sorter);
                        handler.removeMessages(4);
                        Message msg = handler.obtainMessage(4);
                        msg.arg1 = recommApps.size() + insertIndex;
                        handler.sendMessage(msg);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AddPrivGameActivity", e.getLocalizedMessage());
        }

        if (listUpdating) {
            listUpdating = false;
        }

        cancelled = false;
        Collections.sort(installedApps, sorter);
    }

    /**
     * Rejects a click that comes within 500 ms of the last accepted click. Only accepted clicks
     * move lastClickTime. Example: taps at 0, 300 and 600 ms; the one at 300 is rejected and the
     * one at 600 is accepted.
     */
    private boolean isFastClick() {
        long currTime = System.currentTimeMillis();
        if ((currTime - lastClickTime) < 500) {
            return true;
        }
        lastClickTime = currTime;
        return false;
    }

    private void initViews() {
        getPackageName();

        backText = (TextView) findViewById(R.id.add_game_tv_back);
        backText.setText(R.string.priv_add_to_sz);

        LinearLayout rootView = (LinearLayout) findViewById(R.id.add_main_layout);
        ViewUtil.setBackgroundColor(rootView, BlueThemeUtil.getColor(context, "add_game_full_bg_color"), "add_main_layout");

        backIcon = (ImageView) findViewById(R.id.iv_back);
        backIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_back));

        // 空界面
        noAppText = (TextView) findViewById(R.id.add_game_no_apk_text);
        noAppText.setText(R.string.no_installed_app);
        noAppLayout = findViewById(R.id.add_game_no_apk_layout);

        loadingBar = (ProgressBar) findViewById(R.id.add_game_loading_progressBar);
        loadingBar.setIndeterminateDrawable(getResources().getDrawable(
                R.drawable.sg_progressbar_style));

        listView = (ListView) findViewById(R.id.add_game_lv);

        listLayout = findViewById(R.id.add_game_list_layout);
    }

    /**
     * Whichever back control exists sets cancelled before finishing, so loader loops still running
     * on worker threads stop early.
     */
    private void initListeners() {
        if (backIcon != null) {
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelled = true;
                    finish();
                }
            });
        } else {
            backText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelled = true;
                    finish();
                }
            });
        }


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastPos = 0;
            int lastY = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the list comes to rest on its last row while only a partial count is shown,
                // a "loading" toast appears. lastPos and lastY keep it from repeating at the same
                // position and offset, and any other scroll state resets them so the toast can
                // appear again.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && loadingCount > 0) {
                    View lastVisibleView = view.getChildAt(view.getChildCount() - 1);
                    int[] lastLoc = new int[2];
                    lastVisibleView.getLocationOnScreen(lastLoc);
                    int lastVisibleViewY = lastLoc[1];
                    if (view.getLastVisiblePosition() != lastPos
                            && lastY != lastVisibleViewY) {
                        String loading = view.getContext().getResources()
                                .getString(R.string.loading);
                        Toast.makeText(view.getContext(), loading, 500).show();
                        lastPos = view.getLastVisiblePosition();
                        lastY = lastVisibleViewY;
                        return;
                    }
                }
                lastPos = 0;
                lastY = 0;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void dismissDialogs() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // Nulling the dialog makes showLoadingDialog build a new one next time instead of
        // reshowing a cancelled one.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * Parses cache_list.config into cacheAppMap, keyed by package. Each "glist" element gives glib
     * (package), gname (label), gver (version code), gvname (version name), ppath (icon path) and
     * flag. A non-numeric gver sets both version code and flag to 0, and a non-numeric flag alone
     * becomes 0. A later element with the same package replaces an earlier one.
     */
    private void readCacheConfig() {
        VersionManager mVm = VersionManager.getInstance();
        mVm.init(this);
        String folder = mVm.getConfigRoot();
        String configPath = folder + "game_res/3rd/config/cache_list.config";
        File config = new File(configPath);
        // Returns early when entries are already loaded, so a reload reuses the map instead of
        // parsing the file again.
        if (cacheAppMap.size() > 0) {
            return;
        }
        if (config.exists()) {
            String configContent = "";
            try {
                InputStreamReader reader = new InputStreamReader(
                        new FileInputStream(config), "UTF-8");
                BufferedReader br = new BufferedReader(reader);
                String line = null;
                while ((line = br.readLine()) != null) {
                    // Lines are joined without separators. The XML parser still reads elements
                    // whose tags stay on one line.
                    configContent += line;
                }
                reader.close();
            } catch (Exception e) {
                Log.d("AddPrivGameActivity", "e=" + e);
            }

            getPackageManager();
            if (configContent != null) {
                ByteArrayInputStream inStream;
                try {
                    // A blank file ends parsing before the XML parser is created.
                    if (configContent.trim().equals("")) {
                        return;
                    }
                    inStream = new ByteArrayInputStream(
                            configContent.getBytes());
                } catch (Exception e1) {
                    Log.d("AddPrivGameActivity", "parseAppDetails e" + e1);
                    e1.printStackTrace();
                    return;
                }
                XmlPullParser parser = Xml.newPullParser();
                try {
                    parser.setInput(inStream, "UTF-8");
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                if (parser.getName().equalsIgnoreCase("glist")) {
                                    String gver, gvname, gname, glib, ppath, gflag;
                                    gver = parser
                                            .getAttributeValue(null, "gver");
                                    gvname = parser.getAttributeValue(null,
                                            "gvname");
                                    gname = parser
                                            .getAttributeValue(null, "gname");
                                    glib = parser.getAttributeValue(null, "glib");
                                    parser.getAttributeValue(null,
                                            "savepath");
                                    ppath = parser.getAttributeValue(null,
                                            "ppath");
                                    gflag = parser.getAttributeValue(null,
                                            "flag");

                                    int versionCode;
                                    int flag;

                                    try {
                                        versionCode = Integer.parseInt(gver);
                                        try {
                                            flag = Integer.parseInt(gflag);
                                        } catch (Exception e) {
                                            flag = 0;
                                        }
                                    } catch (Exception e) {
                                        versionCode = 0;
                                        flag = 0;
                                    }
                                    CacheAppInfo appInfo = new CacheAppInfo(
                                            glib, gname, versionCode, gvname,
                                            ppath, flag);
                                    cacheAppMap.put(glib, appInfo);
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                break;
                        }
                        eventType = parser.next();
                    }
                    inStream.close();
                    return;

                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从cache_list.config中读取列表
     */
    private void loadCacheList() {
        VersionManager mVm = VersionManager.getInstance();
        mVm.init(this);
        String folder = mVm.getConfigRoot();
        String configPath = folder + "game_res/3rd/config/cache_list.config";

        cacheAppList = CacheAppUtils.readCacheList(this, configPath);
        cacheAppList = CacheAppUtils.filterCacheList(this, cacheAppList, false);

        cacheAppIndex = new HashMap<>();
        for (int i = 0; i < cacheAppList.size(); i++) {
            cacheAppIndex.put(cacheAppList.get(i).packageName, i);
        }
    }

    /**
     * Polling step used when the installed-app list cannot be read directly. If the copied
     * "_applist" folder exists, model 3 of the first parsed list is copied. If the folder is
     * missing and no task is pending, the list is refreshed at once. Otherwise the loading dialog
     * is shown and the check repeats one second later through message 9, until the timeout clears
     * the pending task and refreshes anyway.
     */
    private void checkAppListCopy() {
        if (waitedMillis > timeoutMillis) {
            if (!TextUtils.isEmpty(CacheAppUtils.getPendingTask(this))) {
                CacheAppUtils.clearPendingTask(this);
            }
            refreshList();
            return;
        }
        String sourcePath = AppListCopier.getRootPath(this) + CacheAppUtils.getPrefixedName(this, "_applist");
        File packageDir = new File(sourcePath);
        if (packageDir.exists() && packageDir.isDirectory()) {
            String searchPath = AppModelHelper.getListPath(this);
            ArrayList<AppModelList> appList = AppModelList.parse(searchPath);
            if (appList == null || appList.isEmpty()) {
                // An empty or unreadable model list ends the poll without a refresh or a retry.
                return;
            }
            AppModelList theList = appList.get(0);
            AppModel theModel = theList.getModel(3);
            if (theModel != null) {
                AppListCopier.copy(searchPath, sourcePath, theModel.getKey(), theModel.getValue(), this,
                        0, false, theModel.getPath(this),
                        theModel.getExtra());
            }
        } else {
            Log.e("AddPrivGameActivity", packageDir.getAbsolutePath() + " is not exists");
            if (TextUtils.isEmpty(CacheAppUtils.getPendingTask(this))) {
                refreshList();
            } else {
                showLoadingDialog();
                handler.sendEmptyMessageDelayed(9, 1000);
                waitedMillis += 1000;
            }
        }
    }

    /**
     * Modules are numbered from 1 to the module count inclusive. Each occurrence adds one to the
     * package's count. Example: a package downloaded in modules 1 and 3 gets 2, and one listed
     * twice in a single module also gets 2.
     */
    private void countSdkApps() {
        /** 遍历平台列表 获取apk应用所有的信息 并记录每个应用出现在几个模块里*/
        sdkAppInfos.clear();
        for (int i = 1; i <= PlatSdk.getModuleCount(context); i++) {
            sdkAppInfos.addAll(InitialData.getInstance(context).getMDownloadedAppList(-1, i));
        }
        appCountMap.clear();
        for (int i = 0; i < sdkAppInfos.size(); i++) {
            GaltenorAppInfo app = sdkAppInfos.get(i);
            if (appCountMap.containsKey(app.getAppPackageName())) {
                int count0 = appCountMap.get(app.getAppPackageName());
                count0 += 1;
                appCountMap.put(app.getAppPackageName(), count0);
            } else {
                appCountMap.put(app.getAppPackageName(), 1);
            }
        }
    }

    /**
     * 如果A在B前面，则返回负值，负值的绝对值等于A到B的距离
     * 如果A在B后面，则返回正值
     */
    Comparator<AppInfo> defaultOrderComparator = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo item0, AppInfo item1) {
            return compareByOrder(item0, item1);
        }

        public int compareByOrder(AppInfo a, AppInfo b) {

            int positionA = Integer.MAX_VALUE;
            int positionB = Integer.MAX_VALUE;
            boolean isFoundA = false;
            boolean isFoundB = false;

            for (int i = 0; i < DefaultPackages.PACKAGES.length; i++) {
                if (TextUtils.equals(a.packageName, DefaultPackages.PACKAGES[i])) {
                    positionA = i;
                    isFoundA = true;
                }
                if (TextUtils.equals(b.packageName, DefaultPackages.PACKAGES[i])) {
                    positionB = i;
                    isFoundB = true;
                }
                if (isFoundA && isFoundB) {
                    break;
                }
            }
            return positionA - positionB;
        }
    };

    @Override
    public void refreshList() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 0);
        dismissDialogs();
    }

    /**
     * 判断该安装包是否为第一屏安装包，第一屏安装包在所有列表中都要忽略
     *
     * @param pkg
     * @return
     */
    boolean isFirstPkg(String pkg) {
        if (firstPkgs == null) {
            if (defaultRecommend != null) {
                for (String string : defaultRecommend) {
                    if (pkg.equals(string)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            for (String firstPkg : firstPkgs) {
                if (pkg.equals(firstPkg)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Builds the spinner dialog once and reuses it until dismissDialogs drops it. The back key is
     * consumed and outside touches are ignored, so only dismissDialogs can close it. It has to be
     * called on the main thread, which is why the loader thread posts message 10.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.custom_progress_dialog, null, false);
            ImageView imgView = (ImageView) layout.findViewById(R.id.custom_progress_dialog_img);
            imgView.setImageDrawable(this.getResources().getDrawable(R.drawable.spinner));
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.progress_animator);
            imgView.startAnimation(anim);
            TextView progressNote = (TextView)layout.findViewById(R.id.progress_note);
            progressNote.setText(R.string.loading3);

            loadingDialog = new Dialog(this, R.style.custom_dialog_theme);
            loadingDialog.getWindow().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.dialog_transparent_bg));
            loadingDialog.setContentView(layout);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK){
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            LinearLayout moreInfoLayout = (LinearLayout) layout.findViewById(R.id.ll_more_info);
            ImageView imageMoreInfo = (ImageView) layout.findViewById(R.id.iv_more_info);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Reads the stored game process id from the gameInfo preferences, opened in multi-process mode
     * from API 11 on so values written by another process are seen. Returns true when a running
     * process has that pid.
     */
    public boolean isGameRunning(String pkgName) {
        SharedPreferences sp = getSharedPreferences("gameInfo",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        int currPid = sp.getInt("currentGameProcess", 0);
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runapps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runapp : runapps) {
            if (currPid == runapp.pid) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startTime = System.currentTimeMillis();
        // The window feature must be requested before super.onCreate and setContentView, or the
        // framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        context = this;
        firstLoad = true;
        cancelled = false;
        gameMode = SwipeConfig.getGameMode(this);
        gameFlag = SwipeConfig.getGameFlag(this);

        String flag = "first_pkgs";
        String firstPkgsAll = getIntent().getStringExtra(flag);
        // The intent extra is a comma-separated package list; when it is absent, firstPkgs keeps
        // its earlier value, which starts out null.
        if (firstPkgsAll != null) {
            this.firstPkgs = firstPkgsAll.split(",");
            hasFirstPkgs = true;
        } else {
            hasFirstPkgs = false;
        }
        pinyinHelper = PinyinHelper.getInstance();
        sorter = new AppSorter();
        setContentView(R.layout.add_game_new);

        initViews();
        initListeners();

        if (listLayout != null) {
            listLayout.setVisibility(View.GONE);
        }

        // defaultRecommend is read only when addOtherRecomm is set. It is also the fallback
        // exclusion list in isFirstPkg.
        addOtherRecomm = getIntent().getBooleanExtra("addOtherRecomm", false);
        if (addOtherRecomm) {
            defaultRecommend = getIntent().getStringArrayListExtra("DEFAULTRECOMM");
        }

        // 监听初始化完成、缓存更新与添加完成的广播以刷新列表
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galtenor.kxqp.action.init.finish");
        intentFilter.addAction("com.galtenor.kxqp.action.update.cacheap");
        intentFilter.addAction(context.getPackageName() + ".b64.action.addList.done");
        // Registered here and unregistered in onDestroy, so broadcasts reach the handler only
        // while this activity exists.
        registerReceiver(receiver, intentFilter);

        // Replaced before the first load so that canRecommend and the fallback scans use the
        // configured list.
        defaultPkgs = ConfigManager.getInstance().getDefaultPackages(context);

        // Shared static state; clearing it gives this screen its own recommendation cap.
        recentAddedPkgs.clear();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hasFirstPkgs = false;
        if (installedApps != null) {
            installedApps.clear();
        }
        if (appMap != null) {
            appMap.clear();
        }
        if (cacheAppMap != null) {
            cacheAppMap.clear();
        }
        if (recommApps != null) {
            recommApps.clear();
        }
        if (cacheAppList != null) {
            cacheAppList.clear();
        }
        if (cacheAppIndex != null) {
            cacheAppIndex.clear();
        }
		/* 每次退出都中断线程避免外面的逻辑还在被执行 */
        if (cacheThread != null) {
            cacheThread.interrupt();
            cacheThread = null;
        }
        if (generateThread != null) {
            generateThread.interrupt();
            generateThread = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            cancelled = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ChannelInfo.setActive(true);

        if (SwipeConfig.isAppListCheckEnabled(this)) {
            canReadAppList = CacheAppUtils.checkAppListPermission(this, Boolean.valueOf(false), null);
        } else {
            canReadAppList = true;
        }

        // The cache is generated only once the app list is readable. In that case noRefresh is
        // forced false so this resume reloads.
        needGenerateCache = !CacheAppUtils.isCacheGenerated(this)
                && canReadAppList;
        if (needGenerateCache) {
            noRefresh = false;
        }
        Log.d("AddPrivGameActivity", "canReadAppList = " + canReadAppList + ", noRefresh = " + noRefresh
                + ", needGenerateCache = " + needGenerateCache);
        // Copy polling starts only when the list cannot be read and nothing has been shown yet.
        if (!canReadAppList && (installedApps == null || installedApps.isEmpty())) {
            checkAppListCopy();
        }
        // When noRefresh is set, this resume only clears it. Example: a load finishes (noRefresh
        // true); the next resume skips the reload, and the one after that reloads.
        if (!noRefresh && canReadAppList) {
            if (needGenerateCache) {
                if (versionManager == null) {
                    versionManager = VersionManager.getInstance();
                    versionManager.init(this);
                }
            }
            Log.d("AddPrivGameActivity", "MSG_ON_RESUME");
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 0);
        } else {
            noRefresh = false;
        }

        if (!ChannelInfo.isAppInfoReady() && !resourceCheckPending) {
            resourceCheckPending = true;
            handler.removeMessages(8);
            handler.sendEmptyMessageDelayed(8, 10);
        }
    }

    /**
     * Holds a row's sub-views so recycled rows skip the view lookups.
     */
    class ViewHolder {
        View headerLayout;
        View header2Layout;
        View itemLayout;
        TextView headerText;
        TextView header2Text;
        ImageView iconView;
        TextView nameText;
        View addButton;
        View dividerView;
        View topFillView;
        View header2FillBottom;
        View header2FillTop;
    }

    /**
     * Shows recommApps first, then installedApps. Positions at or beyond the recommended count are
     * shifted by that count before indexing installedApps. The SectionIndexer methods work on
     * indexes within installedApps.
     */
    private class AppListAdapter extends BaseAdapter implements SectionIndexer {

        @Override
        public int getCount() {
            // Zero while a refresh is running, the partial count while a load is in progress,
            // otherwise the size of both lists together.
            return listUpdating ? 0 : loadingCount > 0 ? loadingCount
                    : installedApps.size() + recommApps.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the character code of the row's sort letter (for example 66 for "B"), or -1
            // past the end of installedApps or when the row has no letter.
            if (position < installedApps.size()) {
                try {
                    return installedApps.get(position).getSortLetter().charAt(0);
                } catch (Exception e) {
                    return -1;
                }
            } else {
                return -1;
            }
        }

        @Override
        public int getPositionForSection(int section) {
            // Finds the first row in installedApps whose upper-cased sort letter equals the
            // section code, or -1 when none matches.
            for (int i = 0; i < getCount(); i++) {
                if (installedApps
                        .get(i)
                        .getSortLetter()
                        .toUpperCase().charAt(0) == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            getPackageName();
            final ViewHolder holder;
            if (packageManager == null) {
                packageManager = getPackageManager();
            }
            if (convertView == null) {
                convertView = BlueThemeUtil.inflateView(AddPrivGameActivity.this, "add_game_list_item");
                holder = new ViewHolder();
                holder.topFillView = ViewUtil.findView(R.id.top_fill, convertView);
                holder.header2FillBottom = ViewUtil.findView(R.id.game_item_header2_fill_bottom, convertView);
                holder.header2FillTop = ViewUtil.findView(R.id.game_item_header2_fill_top, convertView);
                holder.headerLayout = convertView.findViewById(R.id.game_item_header_layout);
                holder.headerText = (TextView) convertView.findViewById(R.id.game_item_header);
                holder.itemLayout = convertView.findViewById(R.id.game_item_ll);
                holder.header2Layout = convertView.findViewById(R.id.game_item_header2_layout);
                holder.header2Text = (TextView) convertView.findViewById(R.id.game_item_header2);
                holder.iconView = (ImageView) convertView.findViewById(R.id.add_game_iv);
                holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.default_icon));
                holder.nameText = (TextView) convertView.findViewById(R.id.add_game_tv);
                holder.addButton = convertView.findViewById(R.id.add_game_btn);
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    holder.addButton.setBackground(null);
                } else {
                    holder.addButton.setBackgroundDrawable(null);
                }
                if (holder.addButton instanceof ImageButton) {
                    Versioning.setBackgroundDrawable(
                            R.drawable.button_add,
                            holder.addButton, convertView.getContext());
                } else if (holder.addButton instanceof Button) {
                    Drawable upDrawable = convertView.getResources().getDrawable(
                            R.drawable.button_add);
                    ((Button) holder.addButton).setCompoundDrawablesWithIntrinsicBounds(null,
                            upDrawable, null, null);
                }
                holder.dividerView = convertView.findViewById(R.id.list_divider);
                convertView.setTag(holder);
                int itemDra = BlueThemeUtil.getDrawableId(context, "app_list_item_selector");
                ViewUtil.setBackgroundResource(holder.itemLayout, itemDra, "itemLl");
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ViewUtil.setVisibility(holder.topFillView, View.GONE);
            ViewUtil.setVisibility(holder.header2FillBottom, View.VISIBLE);
            ViewUtil.setVisibility(holder.header2FillTop, View.GONE);
            // Recommended rows: the first one carries the section title with the count
            // (recommended for game type 93, hot otherwise), and every row except the last has a
            // divider.
            if (position < recommApps.size()) {
                /** 首位是热门应用 在判断是否是平台推荐 显示title */
                AppInfo info = recommApps.get(position);
                if (position == 0) {

                    ViewUtil.setVisibility(holder.header2FillBottom, View.GONE);
                    ViewUtil.setVisibility(holder.header2FillTop, View.VISIBLE);

                    holder.headerLayout.setVisibility(View.GONE);
                    holder.header2Layout.setVisibility(View.VISIBLE);
                    int resId = 0;
                    if (SwipeConfig.getGameType(context) == 93) {
                        resId = R.string.recom_app;
                    } else {
                        resId = R.string.hot_app;
                    }
                    String tag = getResources().getString(resId);
                    holder.header2Text.setText(tag + "(" + recommApps.size() + ")");
                } else {
                    holder.header2Layout.setVisibility(View.GONE);
                    holder.headerLayout.setVisibility(View.GONE);
                }
                if (position < recommApps.size() - 1) {
                    holder.dividerView.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.GONE);
                }
                // Icons left null by the loaders are loaded here on first display and stored back
                // into the AppInfo, so each is loaded only once.
                if (recommApps.get(position).icon == null) {
                    try {
                        PackageInfo info2 = packageManager.getPackageInfo(
                                recommApps.get(position).packageName, 0);
                        if (info2 != null) {
                            recommApps.get(position).icon = info2.applicationInfo
                                    .loadIcon(packageManager);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                holder.iconView.setImageDrawable(recommApps.get(position).icon);
                holder.nameText.setText(recommApps.get(position).appName);
            } else {
                int newPosition = position - recommApps.size();
                final AppInfo info = installedApps.get(newPosition);
                int label = getSectionForPosition(newPosition);
                int labelNext = getSectionForPosition(newPosition + 1);

                // A letter header is shown only on the first row with that letter. The first lower
                // row also carries the section title: all apps when nothing is recommended,
                // otherwise other apps, with a filler view above it. Example: rows A, A, B show
                // "A" on row 0 and "B" on row 2.
                if (newPosition == getPositionForSection(label)) {
                    if (newPosition == 0) {
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        holder.header2Layout.setVisibility(View.VISIBLE);
                        holder.headerText.setText(info.getSortLetter().substring(0, 1));
                        if (recommApps.size() == 0) {
                            String tag = getResources().getString(R.string.all_app);
                            holder.header2Text.setText(tag + "(" + installedApps.size() + ")");
                        } else {
                            ViewUtil.setVisibility(holder.topFillView, View.VISIBLE);
                            String tag = getResources().getString(R.string.other_app);
                            holder.header2Text.setText(tag + "(" + installedApps.size() + ")");
                        }
                    } else {
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        holder.header2Layout.setVisibility(View.GONE);
                        holder.headerText.setText(info.getSortLetter().substring(0, 1));
                    }
                } else {
                    holder.headerLayout.setVisibility(View.GONE);
                    holder.header2Layout.setVisibility(View.GONE);
                }
                // The divider is hidden on the last row and above a new letter group. Example: in
                // A, A, B, row 1 has no divider because row 2 starts "B".
                if (labelNext < 0
                        || getPositionForSection(labelNext) == newPosition + 1) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }

                if (installedApps.get(newPosition).icon == null) {
                    try {
                        PackageInfo info2 = packageManager.getPackageInfo(installedApps.get(newPosition).packageName, 0);
                        if (info2 != null) {
                            installedApps.get(newPosition).icon = info2.applicationInfo.loadIcon(packageManager);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                holder.iconView.setImageDrawable(installedApps.get(newPosition).icon);
                holder.nameText.setText(installedApps.get(newPosition).appName);
            }

            // The add button does not take clicks itself, so a tap anywhere on the row reaches the
            // row's listener.
            holder.addButton.setClickable(false);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isFastClick()) {
                        return;
                    }
                    AppInfo info;
                    // The app is looked up again at click time from the captured position, so it
                    // comes from the lists as they are when the user taps.
                    if (position < recommApps.size()) {
                        info = recommApps.get(position);
                    } else {
                        info = installedApps.get(position - recommApps.size());
                    }
                    VersionManager mVm = VersionManager.getInstance();
                    mVm.init(AddPrivGameActivity.this);
                    // the channel's customized app, not installed yet: offered for download
                    if (!ChannelInfo.isInstalled(AddPrivGameActivity.this, info.packageName)) {
                        CustomizedApkUtil.showCustomizedApkDialog(AddPrivGameActivity.this, info.packageName, new AppInstaller());
                        return;
                    }
                    addGame(info, false);
                }
            });
            return convertView;
        }
    }

}
