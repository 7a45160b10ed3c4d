/*
 * Keeps the app lists the host shows, orders them, and puts component jars into use at runtime. A
 * singleton built from a context keeps the application context in a static field and, on a
 * background thread, fills a map of per-library cache entries from cache_list.config. The list
 * parsers read XML config files made of glist elements and turn each element into a
 * GaltenorAppInfo. They filter entries by game type, save file and download status, then order
 * them from stored preference strings. The static jar methods copy a jar out of the assets when
 * the manifest version calls for it and choose which copy to load. The chosen path goes to
 * ExternalJarLoader and, for most identifiers, to a reflectively loaded helper that adds it to the
 * class loader.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.galtenor.kxqp.GameJNI;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.baseinterface.Confuseable;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.AppSortItem;
import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.ProcessInfo;
import com.galtenor.kxqp.IntentSender;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.icon.IconLoader;
import com.galtenor.kxqp.util.AppListConverter;
import com.galtenor.kxqp.util.ExternalJarLoader;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ReflectUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.DirUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InitialData{

    public static int sVersionCode;
    /**
     * Double-checked singleton. The field is volatile so a thread that reads it as non-null also
     * sees the writes the constructor made.
     */
    private static volatile InitialData sInstance;
    /**
     * Only the constructor assigns this field, and every instance method reads it. getInstance
     * must first have run with a non-null context, or the list methods work without a context. It
     * holds the application context when one exists, so the long-lived singleton does not hold on
     * to an activity.
     */
    private static Context appContext;
    private static final String TAG = "InitialData";
    List<AppSortItem> cachedAppList = null;
    private boolean dataReady = false;
    /** true:no element in the list*/
    private boolean listEmpty = true;
    /**Message notification count */
    private Map<String, Integer> msgCountBuffer = new HashMap<String, Integer>();
    /**
     * Merged into msgCountBuffer after msgCounts, so when a key is in both maps the count from
     * this map wins.
     */
    private Map<String, Integer> msgCountCache = new HashMap<String, Integer>();
    /**
     * setMsgCounts replaces this map with the caller's own map, not a copy, so later changes the
     * caller makes show up in later parses.
     */
    private Map<String, Integer> msgCounts = new HashMap<String, Integer>();
    /**
     * Set when the singleton is built.
     */
    private long startTime = 0;
    private boolean parsing = false;
    private int pendingCount = 0;
    /**
     * True while parseCacheList runs, and cleared on each of its exits, so a call that arrives
     * meanwhile returns at once. It is a plain field, so it only stops a call that already sees
     * the write.
     */
    private boolean parsingCache = false;
    /** game lib -> cache entry */
    private Map<String, CacheEntry> cacheEntries = Collections.synchronizedMap(new HashMap<String, CacheEntry>());
    /**
     * Opened lazily by the first loadAssetJar call and shared by all later calls. It records the
     * version of each jar copied from the assets under the key <identifier>_version.
     */
    private static SharedPreferences platformPrefs;

    /**
     * A null context returns before anything is set. getInstance still stores the instance, so
     * later calls run with a null appContext and the cache list is never parsed.
     */
    private InitialData(Context context) {
        if (context == null) {
            return;
        }
        // getApplicationContext can return null for some contexts, in which case the given context
        // itself is kept.
        appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        ChannelInfo.getInstance().init(appContext);
        startTime = System.currentTimeMillis();
        // The cache list is parsed off the calling thread. Until it finishes, cacheEntries may be
        // empty or only partly filled when a list parse looks into it.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                parseCacheList();
            }
        });
    }

    /**
     * One glist element of cache_list.config, built only by parseCacheList and stored in
     * cacheEntries under its lib. The class is non-static, so each entry keeps a reference to the
     * singleton.
     */
    class CacheEntry {
        /**Game package name*/
        public String lib;
        /**game name*/
        public String gameName;
        /**Plugin version number*/
        public int version;
        /**Plug-in version name*/
        public String versionName;
        /**icon path*/
        public String path;
        /**flags*/
        public int flag;

        public CacheEntry(String lib1, String gameName1, int version1, String versionName1, String path1, int flag1) {
            lib = lib1;
            gameName = gameName1;
            version = version1;
            versionName = versionName1;
            path = path1;
            flag = flag1;
        }
    }

    /**
     * Calls init on the shared VersionManager before reading its resource path, the same order
     * every method here follows before using a VersionManager path.
     */
    public static String getVersionDir(Context context) {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(context);
        return versionManager.getResPath();
    }

    //Copies a component jar from the assets into the private cache directory and returns the jar path
    public static String loadAssetJar(Context context, String identifing, Confuseable confuseable) {
        // From Honeycomb on, multi-process mode lets other processes of the app see the version
        // values written here. Older releases fall back to private mode.
        if (platformPrefs == null) {
            int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
            platformPrefs = context.getSharedPreferences("platform", mode);
        }

        // Copies live at <dataDir>/.platformcache/<identifier>.jar. The directory is created on
        // first use.
        String dataPath = context.getApplicationInfo().dataDir + File.separatorChar + ".platformcache";
        File dataDir = new File(dataPath);
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }

        String fileName = identifing + ".jar";
        String fileNameCopy = fileName;
        String filePath = dataPath + File.separatorChar + fileName;
        File aFile = new File(filePath);
        // aExists keeps the state on entry and drives the delete decision. isExists is refreshed
        // after a copy and decides, in step 2, whether the tmp path is returned instead.
        boolean aExists = aFile.exists();
        boolean isExists = aExists;

        ChannelInfo channelInfo = ChannelInfo.getInstance();
        channelInfo.init(context);

        // The version ChannelInfo records for this identifier, stored as a decimal string. A
        // non-numeric value throws NumberFormatException out of this method. It is compared with
        // the copied version to decide whether the tmp copy is preferred.
        int cJarVersion = Integer.parseInt(channelInfo.getJarVersion(identifing));
        // <dataDir>/.platformcache/tmp/<identifier> is a directory. Step 2 returns a file inside
        // it instead of the copied jar.
        String filePathCopy = context.getApplicationInfo().dataDir + File.separatorChar + ".platformcache" + File.separatorChar + "tmp" + File.separatorChar + identifing;
        File file2 = new File(filePathCopy);
        boolean file2Exists = file2.exists();
        LogUtil.debug(TAG, "loadAssetDir: aExists = " + aExists + ", file2Exists = " + file2Exists);

        // getApkDir also hands GameJNI.a() to ChannelInfo.initJni before it builds <dataDir>/apk.
        // The directory is created here when it is missing or is not a directory.
        File file1 = new File(getApkDir(context));
        if (!file1.exists() || !file1.isDirectory()) {
            file1.mkdirs();
        }
        // The version last copied from the assets, or -1 when nothing was recorded. A non-numeric
        // stored value throws NumberFormatException.
        int storedJarVersion = Integer.parseInt(platformPrefs.getString(identifing + "_version", "-1"));
        // The version bundled with this APK, read from manifest meta-data; 0 when the key is
        // missing.
        int cJarV = getCompVersion(context, identifing);
        boolean shouldUpdate = false;

        InputStream isIn;
        OutputStream os;
        // With an existing copy, the copy is deleted when the bundled version is newer than the
        // recorded one, or when the assets no longer hold the jar. shouldUpdate stays false on
        // this branch, so no copy is made in this call.
        if (aExists) {
            boolean existFile = isJarInAssets(context, identifing, fileNameCopy);
            if(storedJarVersion < cJarV || !existFile){
                aFile.delete();
                Log.e("delete","版本号改变，删除已存在文件");
            }
            // When the assets lack the jar, the recorded version is raised to the bundled one.
            // Example: recorded 3, bundled 5, jar absent from the assets: the copy is deleted
            // because 3 < 5, and then 5 is stored.
            if (!existFile && storedJarVersion <= cJarV) {
                //更新sp中存的版本号
                storedJarVersion = cJarV;
                platformPrefs.edit().putString(identifing + "_version", String.valueOf(cJarV)).commit();
            }
        } else if (cJarV > 0 && isJarInAssets(context, identifing, fileNameCopy)) {
            // Without an existing copy, a copy is made only when the manifest gives a positive
            // version and the assets hold the jar under its mapped name.
            shouldUpdate = true;
        }
        //step1: copy jar from asset to inner dir
        if (shouldUpdate)//jar not cached yet but bundled in the assets
        {
            //copy resource file to a.jar
            try {
                AssetManager am = context.getAssets();
                // mapJarFileName turns the logical name into the asset file name, so the asset
                // that is read can have a different name from the file written.
                isIn = am.open(mapJarFileName(fileName));
                os = new FileOutputStream(aFile);
                // Copies in 1 KB chunks. read returns -1 at the end of the stream, which ends the
                // loop.
                byte[] buf = new byte[1024];
                int read = isIn.read(buf);
                while (read > 0) {
                    os.write(buf, 0, read);
                    read = isIn.read(buf);
                }
                os.flush();
                isIn.close();
                os.close();
                // The decoder works in place, using the same path for input and output.
                if (confuseable != null) {
                    confuseable.decode(aFile.getPath(), aFile.getPath());
                }
                isExists = aFile.exists();
                // The shell command gives the owner full rights and everyone else read and execute
                // rights on the copy. exec starts the process and the method goes on without
                // waiting for it.
                String chmod = "chmod 755 " + aFile;
                Runtime runtime = Runtime.getRuntime();
                LogUtil.debug(TAG, "loadAssetDir: command = " + chmod + ", exists = " + isExists);
                runtime.exec(chmod);
                // The version is recorded only after the copy and the decode succeed. An
                // IOException skips this step and the preference updates below.
                platformPrefs.edit().putString(identifing + "_version", String.valueOf(cJarV)).commit();
                storedJarVersion = cJarV;
                // For the plugin identifier, the copied path becomes current_plugin_path in
                // feature_all when no path is stored, or when the bundled version is newer than
                // ChannelInfo's. ChannelInfo's version is overwritten only when it was 0 or below.
                if (identifing != null && identifing.equals("plugin")) {
                    SharedPreferences preferences = context.getSharedPreferences("feature_all", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                    String pluginPath = preferences.getString("current_plugin_path", "");
                    if (pluginPath.length() == 0 || cJarV > cJarVersion) {
                        preferences.edit().putString("current_plugin_path", filePath).commit();
                        if (cJarVersion <= 0) {
                            ChannelInfo.saveJarVersion(context, String.valueOf(cJarV), identifing);
                        }
                    }
                } else if (identifing != null && identifing.equals("illegal")) {
                    // Same rule as the plugin branch, but the path is keyed as
                    // current_plugin_path_<identifier>, and the identifier is also added to the
                    // pluginList set when it is absent.
                    SharedPreferences preferences = context.getSharedPreferences("feature_all", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                    Set<String> pluginList = preferences.getStringSet("pluginList", new HashSet<String>());
                    if (!pluginList.contains(identifing)) {
                        pluginList.add(identifing);
                        preferences.edit().putStringSet("pluginList", pluginList).commit();
                    }
                    String pluginSh = "current_plugin_path_" + identifing;

                    String pluginPath = preferences.getString(pluginSh, "");
                    if (pluginPath.length() == 0 || cJarV > cJarVersion) {
                        preferences.edit().putString(pluginSh, filePath).commit();
                        if (cJarVersion <= 0) {
                            ChannelInfo.saveJarVersion(context, String.valueOf(cJarV), identifing);
                        }
                    }
                }
            } catch (IOException e) {
                LogUtil.error(TAG, "loadAssetDir IOException: " + identifing + " don't exit in assets");
            }
        }

        //step2: get jarPath
        if (storedJarVersion < cJarV)
            storedJarVersion = cJarV;
        LogUtil.error(TAG, identifing + "Version:" +cJarV+
                "    " + identifing + "_version:" +storedJarVersion+
                "    "+"current_"+identifing+"_version:" + cJarVersion);
        // The tmp copy is chosen when ChannelInfo records a newer version than the copied one, or
        // when no copy exists. Example: recorded 5, ChannelInfo 7 gives
        // .platformcache/tmp/<identifier>/<asset name>. Recorded 7, ChannelInfo 7, with the copy
        // present, keeps the .platformcache/<identifier>.jar path.
        if (storedJarVersion < cJarVersion || !isExists) {
            filePath = filePathCopy + File.separatorChar + mapJarFileName(fileNameCopy);
            aFile = new File(filePath);
            // With a decoder, the tmp file stored under its asset name is decoded into
            // <identifier>.jar in the same directory, and that decoded path is the one returned.
            if (confuseable != null) {
                filePath = filePathCopy + File.separatorChar + fileName;
                confuseable.decode(aFile.getPath(), filePath);
                String chmod = "chmod 755 " + new File(filePath);
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(chmod);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //the downloaded jar is missing: store the bundled version again
            if (!aFile.exists()) {
                LogUtil.debug(TAG, "loadAssetDir current not exits identifing = " + identifing + ", current_jar_version = " + cJarVersion);
                ChannelInfo.saveJarVersion(context, String.valueOf(cJarV), identifing);
            }
        }
        LogUtil.debug(TAG, "loadAssetDir identifing = " + identifing + ", jarPath = " + filePath);
        return filePath;
    }

    /**
     * Joins all lines with no separator, so line breaks in the file are lost. Any exception ends
     * the read and returns what was read so far. The result is never null and may be empty.
     */
    private String readFileText(File file) {
        String smtInfo = "";
        try {
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                smtInfo += line;
            }
            isr.close();
        } catch (Exception e) {
            LogUtil.debug(TAG, "e=" + e);
        }
        return smtInfo;
    }

    /**
     * Sorts the list in place into the package order saved by saveAppOrderForUid, then saves the
     * result again for uid. A null context or a null or empty list changes and saves nothing. With
     * no saved order, the list keeps its order but is still saved.
     */
    public static ArrayList<GaltenorAppInfo> sortAppList(Context context, ArrayList<GaltenorAppInfo> list, final int uid) {
        if (context != null && list != null && list.size() != 0) {
            // The saved value is package names, each followed by ';'. An entry's position is the
            // indexOf of its name in this string.
            final String appPosition = PrefsHelper.getString(context, "app_position", "app_position_string_64_" + uid, "");
            if (!TextUtils.isEmpty(appPosition)) {
                Collections.sort(list, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareApps((GaltenorAppInfo) lhs, (GaltenorAppInfo) rhs);
                    }
                    // Orders by the lhs position minus the rhs position, so listed names keep
                    // their saved order and unlisted names go after them. Example: with "a;b;c;",
                    // comparing c (index 4) with a (index 0) gives 4, so c sorts after a. A null
                    // name on the right sorts the left entry first; a null name on the left sorts
                    // it last.
                    int compareApps(GaltenorAppInfo lhs, GaltenorAppInfo rhs) {
                        int i1, i2;
                        String apk1 = rhs.getAppPackageName();
                        if (apk1 == null) {
                            return -1;
                        }
                        String apk2 = lhs.getAppPackageName();
                        if (apk2 == null) {
                            return 1;
                        }
                        i1 = appPosition.indexOf(apk1);
                        i2 = appPosition.indexOf(apk2);
                        if (i1 == -1) {
                            return i2 == -1 ? 0 : -1;
                        }
                        if (i2 == -1) {
                            return 1;
                        }
                        return i2 - i1;
                    }
                });
            }
            InitialData.saveAppOrderForUid(context, list, uid);
        }
        return list;
    }

    /**
     * Builds the local list from an app list config. Only glist elements whose gtype is 1 or 3 and
     * that are not flagged newcomp become entries. Those with adt 0 also get size and download
     * progress. Entries already downloaded with adt 0 or 3 are then removed. A missing file gives
     * an empty list, and a parse error gives the entries read so far.
     */
    private ArrayList<GaltenorAppInfo> parseAppListConfig(String filepath) {

        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(appContext);
        ArrayList<GaltenorAppInfo> appList = new ArrayList<GaltenorAppInfo>();
        File file = new File(filepath);
        if (file.exists()) {
            try {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                String smtInfo = "";
                try {
                    String line;
                    while ((line = br.readLine()) != null) {
                        smtInfo += line;
                    }
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (smtInfo == null) {
                    return appList;
                }
                ByteArrayInputStream baf;
                try {
                    if (smtInfo.trim().equals("")) {
                        return appList;
                    }
                    // Escaping is skipped when any "&amp;" is already present, so a file mixing
                    // both forms fails to parse.
                    if (!smtInfo.contains("&amp;")) {
                        smtInfo = smtInfo.replaceAll("&", "&amp;");
                    }
                    baf = new ByteArrayInputStream(smtInfo.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                    return appList;
                }
                XmlPullParser xmlp = Xml.newPullParser();
                appContext.getSharedPreferences("playTime", Context.MODE_PRIVATE);

                xmlp.setInput(baf, "UTF-8");
                int type = xmlp.getEventType(); // first trigger the event
                // turned off after the first icon missing from the assets
                boolean loadAssetIcon = true;
                while (type != XmlPullParser.END_DOCUMENT) {
                    switch (type) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // Only glist start tags are read. Every other element, including the
                            // root, is passed over.
                            if (xmlp.getName().equalsIgnoreCase("glist")) {
                                String gameId = xmlp.getAttributeValue(null, "gid");
                                xmlp.getAttributeValue(null, "gver");
                                String gameName = xmlp.getAttributeValue(null, "gname");
                                String gameLib = xmlp.getAttributeValue(null, "glib");
                                String savePath = xmlp.getAttributeValue(null, "savepath");
                                // gpath is required here. getAttributeValue returns null for a
                                // missing attribute, and replaceAll on null throws
                                // NullPointerException, which none of this method's catch blocks
                                // handle, so it leaves the method.
                                String gpath = xmlp.getAttributeValue(null, "gpath").replaceAll("&amp;", "&");
                                if (TextUtils.isEmpty(gpath)) {
                                    gpath = "";
                                }
                                String gameType = xmlp.getAttributeValue(null, "gtype");
                                String patch = xmlp.getAttributeValue(null, "patch");
                                if (TextUtils.isEmpty(patch)) {
                                    patch = "";
                                }
                                String gameSize = xmlp.getAttributeValue(null, "gsize");
                                String omd5 = xmlp.getAttributeValue(null, "omd5");
                                if (TextUtils.isEmpty(omd5)) {
                                    omd5 = "";
                                }
                                String dmd5 = xmlp.getAttributeValue(null, "dmd5");
                                if (TextUtils.isEmpty(dmd5)) {
                                    dmd5 = "";
                                }
                                String downloadStatus = xmlp.getAttributeValue(null, "dstatus");
                                String bakString = xmlp.getAttributeValue(null, "flag");
                                String playTime = xmlp.getAttributeValue(null, "gtime");
                                String version = xmlp.getAttributeValue(null, "gsid");
                                String isForceUpdate = xmlp.getAttributeValue(null, "gfup");

                                String adt = xmlp.getAttributeValue(null, "adt");
                                String adp = xmlp.getAttributeValue(null, "adp");
                                String getime = xmlp.getAttributeValue(null, "getime");
                                String promsg = xmlp.getAttributeValue(null, "promsg");
                                String proic = xmlp.getAttributeValue(null, "proic");
                                String gcid = xmlp.getAttributeValue(null, "gcid");
                                String probabity = xmlp.getAttributeValue(null, "probabity");
                                if (TextUtils.isEmpty(probabity)) {
                                    probabity = "";
                                }
                                String tm = xmlp.getAttributeValue(null, "tm");
                                if (TextUtils.isEmpty(tm)) {
                                    tm = "";
                                }
                                String notifymsg = xmlp.getAttributeValue(null, "notifymsg");
                                if (TextUtils.isEmpty(notifymsg)) {
                                    notifymsg = "";
                                }
                                String notifytitle = xmlp.getAttributeValue(null, "notifytitle");
                                if (TextUtils.isEmpty(notifytitle)) {
                                    notifytitle = "";
                                }
                                String nmd5 = xmlp.getAttributeValue(null, "nmd5");

                                // A non-numeric gtype becomes 4. A missing one stays null and
                                // skips both type checks below.
                                if (gameType != null) {
                                    try {
                                        Integer.parseInt(gameType);
                                    } catch (Exception e) {
                                        gameType = String.valueOf(4);
                                    }
                                }
                                // gcid is 3 when it is missing or not a number.
                                int gcidint = 3;
                                try {
                                    gcidint = Integer.parseInt(gcid);
                                } catch (Exception e) {
                                }
                                // A missing or empty gfup counts as 0, meaning no forced update.
                                if (isForceUpdate != null) {
                                    if (isForceUpdate.length() == 0) {
                                        isForceUpdate = "0";
                                    }
                                } else {
                                    isForceUpdate = "0";
                                }
                                // Without gsid, the game id serves as the version. Type 1 and 3
                                // entries later pass it to Long.parseLong, so it must be numeric
                                // there.
                                if (version == null) {
                                    version = gameId;
                                }
                                if (gameName != null) {
                                    gameName.replaceAll("&amp;", "&");
                                }
                                int fomatint = 259;
                                if (bakString != null) {
                                    try {
                                        fomatint = Integer.parseInt(bakString);
                                    } catch (Exception e) {
                                    }
                                }
                                // newcomp starts true only when a flag attribute is present and
                                // its 0x10 bit is clear. The fallback 259 applies only when the
                                // flag is not numeric. Example: flag 16 gives false; flag 3 gives
                                // true; flag abc gives 259 & 0x10 = 0, so true.
                                boolean newcomp = (bakString != null && 0x10 != (fomatint & 0x10));
                                String configDir = filepath.substring(0, filepath.lastIndexOf("/"));
                                // With no savepath, the jar is expected at <base
                                // path>game_res/3rd/jar/<glib>.jar.
                                if (savePath == null || savePath.length() == 0) {
                                    configDir.substring(0, configDir.lastIndexOf("/"));
                                    savePath = ChannelInfo.getBasePath(appContext) + "game_res/3rd/jar/" + gameLib + ".jar";
                                    if (savePath != null) {
                                        new File(savePath).exists();
                                    }
                                }
                                // dstatus is 3 when missing. A non-numeric dstatus throws
                                // NumberFormatException, which no catch in this method handles.
                                int dstatus = 3;
                                if (downloadStatus != null) {
                                    dstatus = Integer.parseInt(downloadStatus);
                                }
                                // For a status-1 entry whose save file exists, newcomp is reset
                                // from adt alone: it is true only when adt is absent.
                                if (savePath != null && new File(savePath).exists() && dstatus == 1) {
                                    newcomp = adt == null;
                                }
                                // Entries with newcomp set are skipped and never added.
                                if (!newcomp) {
                                    String iconPath = xmlp.getAttributeValue(null, "ppath");
                                    if (iconPath != null) {
                                        new File(iconPath).exists();
                                    }
                                    if (cacheEntries.containsKey(gameLib)) {
                                        CacheEntry cacheEntry = cacheEntries.get(gameLib);
                                        if (cacheEntry != null && cacheEntry.path != null) {
                                            new File(cacheEntry.path).exists();
                                        }
                                    }
                                    Bitmap bitmap = null;
                                    // An asset icon is tried only when no save file exists. The
                                    // file name is glib plus the extension of ppath, or .png. The
                                    // first icon missing from the assets turns off asset lookups
                                    // for the rest of the document.
                                    if ((savePath == null || !new File(savePath).exists()) && loadAssetIcon) {
                                        String iconName = gameLib + ".png";
                                        if (iconPath != null && iconPath.lastIndexOf(".") >= 0) {
                                            iconName = gameLib + iconPath.substring(iconPath.lastIndexOf("."));
                                        }
                                        try {
                                            InputStream iconIn = appContext.getResources().getAssets().open("icon/" + iconName);
                                            bitmap = BitmapFactory.decodeStream(iconIn);
                                            try {
                                                iconIn.close();
                                            } catch (IOException e) {
                                                loadAssetIcon = false;
                                            }
                                        } catch (IOException e) {
                                            loadAssetIcon = false;
                                        }
                                    }
                                    String iconPath1 = xmlp.getAttributeValue(null, "ppath1");
                                    if (iconPath1 != null) {
                                        new File(iconPath1).exists();
                                    }
                                    // For gtype 2 or 4, a package with a launch intent is removed
                                    // from VersionManager. These types never reach the list, since
                                    // only types 1 and 3 are added below.
                                    if (gameType != null && (Integer.parseInt(gameType) == 2 || Integer.parseInt(gameType) == 4)) {
                                        try {
                                            if (appContext.getPackageManager().getLaunchIntentForPackage(gameLib) != null) {
                                                versionManager.removeApp(gameLib);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    if (gameType != null && (Integer.parseInt(gameType) == 1 || Integer.parseInt(gameType) == 3)) {
                                        // Long.parseLong throws on a non-numeric gsid, or on the
                                        // gid that stands in for it, and no catch in this method
                                        // handles it.
                                        GaltenorAppInfo detail = new GaltenorAppInfo(appContext, gameLib, gameName, bitmap, iconPath, savePath, bakString, gameType, gameId, Long.parseLong(version), adt, adp, getime, promsg, proic);
                                        detail.setCid(gcidint);
                                        try {
                                            // A missing or non-numeric gtime gives a play time of
                                            // 0.
                                            detail.setPlayTime(Integer.parseInt(playTime));
                                        } catch (Exception e) {
                                            detail.setPlayTime(0);
                                        }
                                        detail.setDownloadStatus(dstatus);
                                        detail.setForceUpdate(Integer.parseInt(isForceUpdate) == 1);
                                        detail.setProbabity(probabity);
                                        detail.setTm(tm);
                                        detail.setNotifymsg(notifymsg);
                                        detail.setNotifytitle(notifytitle);
                                        detail.setDmd5(dmd5);
                                        detail.setNmd5(nmd5);
                                        detail.setOmd5(omd5);
                                        detail.setPatch(patch);
                                        detail.setUrl(gpath);
                                        detail.iconPath1 = iconPath1;
                                        // Inside this branch the type is already 1 or 3, so the
                                        // path is always replaced by VersionManager's APK path for
                                        // glib.
                                        if (Integer.parseInt(gameType) == 3 || Integer.parseInt(gameType) == 1) {
                                            detail.setPath(versionManager.getApkPath(gameLib));
                                        }
                                        if ("0".equals(adt)) {
                                            // progress of an ongoing download, -1 when unknown
                                            int progress = -1;
                                            // Progress applies only to status 2, 4 or 6. It is the
                                            // size of <save dir>/<glib>.jar.dload as a percent of
                                            // gsize. Example: 300 bytes of a gsize of 1200 gives
                                            // (int)(300 / 1200 * 100) = 25. Without a usable
                                            // gsize, a non-empty file counts as 100 and an empty
                                            // one as 0. A missing file leaves -1, so no progress
                                            // is set.
                                            if ((dstatus == 2 || dstatus == 4 || dstatus == 6) && savePath != null) {
                                                File dloadFile = new File(savePath.substring(0, savePath.lastIndexOf("/") + 1) + gameLib + ".jar.dload");
                                                if (!dloadFile.exists()) {
                                                    LogUtil.debug(TAG, "parseAppListConfig savePath DS_ONGOING not exist gameLib = " + gameLib);
                                                } else if (gameSize != null && gameSize.length() > 0 && Integer.parseInt(gameSize) > 0) {
                                                    progress = (int) ((float) dloadFile.length() / Integer.parseInt(gameSize) * 100.0F);
                                                } else if (dloadFile.length() > 0L) {
                                                    progress = 100;
                                                } else {
                                                    progress = 0;
                                                }
                                            }
                                            // gsize is parsed as an int, so a non-numeric value or
                                            // one above Integer.MAX_VALUE throws
                                            // NumberFormatException.
                                            if (gameSize != null) {
                                                if (gameSize.length() > 0 && Integer.parseInt(gameSize) >= 0) {
                                                    detail.setAppSize(Integer.parseInt(gameSize));
                                                }
                                            }
                                            if (progress != -1) {
                                                detail.setDownloadProgress(progress);
                                            }
                                        }
                                        if ("3".equals(adt)) {
                                            if (!TextUtils.isEmpty(gpath)) {
                                                detail.setUrl(gpath);
                                            }
                                        }
                                        appList.add(detail);
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    try {
                        type = xmlp.next();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    baf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // entries still waiting for their download (adt 0 or 3) are dropped and forgotten
                if (appList.size() > 0) {
                    Iterator<GaltenorAppInfo> iterator = appList.iterator();
                    while (iterator.hasNext()) {
                        GaltenorAppInfo info = iterator.next();
                        String gameType = info.getGameType();
                        int downloadStatus = info.getDownloadStatus();
                        String gameId = info.getGameId();
                        String appPackageName = info.getAppPackageName();
                        String adt = info.getAdt();
                        // The removal below needs all four fields non-empty, a gtype other than 5,
                        // and status 1. Integer.valueOf cannot fail here, because the parse above
                        // already replaced any non-numeric gtype with 4.
                        if (!TextUtils.isEmpty(gameType)
                                && !TextUtils.isEmpty(gameId)
                                && !TextUtils.isEmpty(appPackageName)
                                && !TextUtils.isEmpty(adt)
                                && Integer.valueOf(gameType) != 5
                                && downloadStatus == 1) {
                            if ("0".equals(adt) || "3".equals(adt)) {
                                iterator.remove();
                                versionManager.removeGame(gameId, appPackageName);
                            }
                        }
                    }
                }
                return appList;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return appList;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
        }
        return appList;
    }

    /**
     * Adds a component jar to the context's class loader through HackUtil, a class loaded by
     * reflection. A lib_<identifier> directory next to the jar is created and passed as the native
     * library path. When the parent loader already resolves a host class, addJarToClassLoaderList
     * is called; otherwise addJarToClassLoader. Nothing happens when the jar file does not exist.
     */
    private void addJarToClassLoader(Context context, String compIdentify, String compPath, File localFile) {
        if (localFile.exists()) {
            String path = localFile.getParent();
            String libPath = path + "/lib_" + compIdentify;
            File libPathFile = new File(libPath);
            if (!libPathFile.exists() || !libPathFile.isDirectory()) {
                libPathFile.mkdirs();
            }
            ClassLoader mClassLoader = context.getClassLoader();
            LogUtil.debug(TAG, "mClassLoader = " + ReflectUtil.classLoader);
            // ReflectUtil.classLoader is set only while it is still null, so later calls keep the
            // first loader seen, even from another context.
            if (ReflectUtil.classLoader == null) {
                ReflectUtil.classLoader = mClassLoader;
            }
            Class clazz = ReflectUtil.loadClass("com.galtenor.kxqp.pay.util.HackUtil");
            int sdkInt = android.os.Build.VERSION.SDK_INT;
            LogUtil.debug(TAG, "HackUtil = " + clazz + ", sdkInt = " + sdkInt);
            // true when the parent class loader already holds the host classes
            boolean systemRun = false;
            if (mClassLoader != null) {
                ClassLoader classLoaderParent = mClassLoader.getParent();
                if (classLoaderParent != null) {
                    try {
                        // With initialize false, Class.forName only looks the class up. Finding it
                        // through the parent loader sets systemRun. A missing class throws
                        // ClassNotFoundException, which the Exception handler catches.
                        Class.forName("com.galtenor.kxqp.util.ImageLoaderUtil", false, classLoaderParent);
                        systemRun = true;
                    } catch (Exception e) {
                        Log.i(TAG, "app mode");
                    }
                }
            }
            boolean needLoad = TextUtils.equals(compIdentify, "alipay")
                    || TextUtils.equals(compIdentify, "gdtnew");
            LogUtil.debug(TAG, "needLoad = " + needLoad);
            // On API 28 (Android 9) and later, when systemRun is set and the identifier is one of
            // two named here, the system http legacy jar is added first with a null library path.
            // It is skipped when the parent loader's toString already names that jar.
            if (systemRun && sdkInt >= 28 && needLoad) {
                File httpLegacyFile = new File("/system/framework/org.apache.http.legacy.boot.jar");
                LogUtil.debug(TAG, "addJarToClassLoaderList: " + httpLegacyFile.exists());
                if (httpLegacyFile.exists()) {
                    if (mClassLoader.getParent() != null && mClassLoader.getParent().toString() != null) {
                        boolean contains = mClassLoader.getParent().toString().contains("/system/framework/org.apache.http.legacy.boot.jar");
                        LogUtil.debug(TAG, "ClassLoader = contains = " + contains);
                        if (!contains) {
                            ReflectUtil.invoke(new Class[]{String.class, String.class, String.class, ClassLoader.class, boolean.class, boolean.class},
                                    new Object[]{"/system/framework/org.apache.http.legacy.boot.jar", path, null, mClassLoader, false, true}, "addJarToClassLoaderList", clazz);
                        }
                    }
                }
            }
            LogUtil.debug(TAG, "addJarToClassLoaderList: " + systemRun + ", " + compPath + ", " + path + ", " + libPath + ", " + Thread.currentThread().getName() + ", " + (ReflectUtil.classLoader == null ? null : ReflectUtil.classLoader.hashCode()));
            if (systemRun) {
                ReflectUtil.invoke(new Class[]{String.class, String.class, String.class, ClassLoader.class, boolean.class, boolean.class},
                        new Object[]{compPath, path, libPath, mClassLoader, false, true}, "addJarToClassLoaderList", clazz);
            } else{
                ReflectUtil.invoke(new Class[]{String.class, String.class, String.class, ClassLoader.class, boolean.class, boolean.class},
                        new Object[]{compPath, path, libPath, mClassLoader, false, true}, "addJarToClassLoader", clazz);
            }
        }
    }

    /**
     * Fills cacheEntries from cache_list.config under the local resource path. It returns at once
     * while a parse is running or when entries already exist, so it loads at most once unless the
     * map is emptied. A missing file, empty text or a parse error leaves the map as it was.
     */
    private void parseCacheList() {
        if (parsingCache) {
            return;
        }
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(appContext);
        String cacheListPath = versionManager.getLocalResPath() + "game_res/3rd/config/cache_list.config";

        String filePath = cacheListPath;
        File file = new File(filePath);

        if (cacheEntries.size() > 0) {
            return;
        }
        parsingCache = true;
        if (file.exists()) {
            String content = readFileText(file);
            appContext.getPackageManager();
            ByteArrayInputStream baf;
            try {
                if (content == null || content.trim().equals("")) {
                    parsingCache = false;
                    return;
                }
                baf = new ByteArrayInputStream(content.getBytes());
            } catch (Exception e) {
                LogUtil.debug(TAG, "parseAppDetails e" + e);
                e.printStackTrace();
                parsingCache = false;
                return;
            }
            XmlPullParser xmlp = Xml.newPullParser();
            try {
                xmlp.setInput(baf, "UTF-8");
                int type = xmlp.getEventType(); // first trigger the event

                while (type != XmlPullParser.END_DOCUMENT) {
                    switch (type) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if (xmlp.getName().equalsIgnoreCase("glist")) {
                                String gverCode = xmlp.getAttributeValue(null, "gver");
                                String gvname = xmlp.getAttributeValue(null, "gvname");
                                String gameName = xmlp.getAttributeValue(null, "gname");
                                String gameLib = xmlp.getAttributeValue(null, "glib");
                                xmlp.getAttributeValue(null, "savepath");
                                String pPath = xmlp.getAttributeValue(null, "ppath");
                                String flag = xmlp.getAttributeValue(null, "flag");
                                // The flag is read only when gver parses. A bad gver leaves both
                                // the version and the flag at 0; a bad flag alone zeroes only the
                                // flag. Example: gver 12, flag x gives 12 and 0; gver x, flag 4
                                // gives 0 and 0.
                                int verInt = 0;
                                int flagInt = 0;
                                try {
                                    verInt = Integer.parseInt(gverCode);
                                    try {
                                        flagInt = Integer.parseInt(flag);
                                    } catch (Exception e) {
                                    }
                                } catch (Exception e) {

                                }
                                CacheEntry entry = new CacheEntry(gameLib, gameName, verInt, gvname, pPath, flagInt);
                                // A glist without glib is stored under a null key, which HashMap
                                // accepts.
                                cacheEntries.put(gameLib, entry);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    type = xmlp.next();
                }
                baf.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        parsingCache = false;
    }

    /**
     * Opens and closes the mapped asset only to test that it exists. identify appears only in the
     * log.
     */
    private static boolean isJarInAssets(Context context, String identify, String name) {
        InputStream inputStream;
        try {
            AssetManager assetManager = context.getAssets();
            inputStream = assetManager.open(mapJarFileName(name));
            inputStream.close();
            return true;
        } catch (IOException e) {
            Log.e("InitialData", identify + ".jar not exist in asset");
        }
        return false;
    }

    /**
     * Get the plug-in version number from the manifest meta-data
     * @param identify Plugin unique identity
     */
    public static int getCompVersion(Context context, String identify) {
        int  jarV = 0;
        // The meta-data key is ProcessInfo.getMetaKey(identify) followed by "Version".
        // Bundle.getInt returns 0 for an absent key. Missing meta-data throws, is caught, and also
        // gives 0.
        String key = ProcessInfo.getMetaKey(identify);
        try {
            jarV = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt(key + "Version");
        } catch (Exception e) {
            LogUtil.debug(TAG, "getCompVersion e:" + e);
        }
        return jarV;
    }

    private static String getApkDir(Context context) {
        // ChannelInfo.initJni receives GameJNI.a() on every call. The directory is only named
        // here; loadAssetJar creates it.
        ChannelInfo.initJni(GameJNI.a());
        return new StringBuffer(context.getApplicationInfo().dataDir).append(File.separator).append("apk").toString();
    }

    // the alipay jar is bundled in the assets under another name
    private static String mapJarFileName(String filename) {
        // The comparison ignores case, so any casing of that one jar name maps to its config-named
        // asset. Every other name passes through unchanged.
        LogUtil.debug(TAG, "file:" + filename + "   alipay.jar");
        return "alipay.jar".equalsIgnoreCase(filename) ? "yap.cfg" : filename;
    }

    /**
     * Checks whether the installed jar of a component is new enough after an upgrade
     */
    public static boolean checkJarVersion(Context context, String identifing) {
        // Returns false only after an upgrade, meaning the first installed APK version is lower
        // than the current one, when ChannelInfo's recorded version of the jar is below a
        // per-identifier minimum. A fresh install, or an identifier not listed, returns true.
        // Example: after an upgrade, a recorded 51 for jrttnew fails its minimum of 52.
        int firstApkVersion = DualaidApkInfoUser.getFirstApkVersion(context);
        int currentApkVersion = DualaidApkInfoUser.getCurrentApkVersion(context);
        LogUtil.debug(TAG, "loadDynamicJar: firstApkVersion = " + firstApkVersion + ", " + identifing + ", " + currentApkVersion);
        boolean needCheckJarStatus = firstApkVersion < currentApkVersion;
        LogUtil.debug(TAG, "loadDynamicJar: needCheckJarStatus = " + needCheckJarStatus + "," + identifing);
        if (needCheckJarStatus) {//If you have upgraded, you need to check the latest APK version
            // A switch on a null String throws NullPointerException, so identifing must not be
            // null once an upgrade is detected.
            switch (identifing) {
                case "xiaoMan":
                    int xiaoManVersion = ChannelInfo.getJarVersionCode(context, identifing);
                    LogUtil.debug(TAG, "getFactoryByType: xiaoManVersion = " + xiaoManVersion);
                    if (xiaoManVersion < 4) {
                        return false;
                    }
                    break;
                case "jrttnew":
                    int jrttNewJarVersion = ChannelInfo.getJarVersionCode(context, identifing);
                    LogUtil.debug(TAG, "getFactoryByType: jrttNewJarVersion = " + jrttNewJarVersion);
                    if (jrttNewJarVersion < 52) {
                        return false;
                    }
                    break;
                case "gdtnew":
                case "gdtnew2":
                case "gdtTemplet":
                    // The three identifiers share one minimum, and each is checked against the
                    // version recorded for gdtnew.
                    int gdtnewJarVersion = ChannelInfo.getJarVersionCode(context, "gdtnew");
                    LogUtil.debug(TAG, "getFactoryByType: gdtnewJarVersion = " + gdtnewJarVersion);
                    if (gdtnewJarVersion < 84) {
                        return false;
                    }
                    break;
                case "jiayin":
                    int jiaYinVersion = ChannelInfo.getJarVersionCode(context, identifing);
                    LogUtil.debug(TAG, "getFactoryByType: jiaYinVersion = " + jiaYinVersion);
                    if (jiaYinVersion < 2) {
                        return false;
                    }
                    break;
                case "meishu":
                    int meishuVersion = ChannelInfo.getJarVersionCode(context, identifing);
                    LogUtil.debug(TAG, "getFactoryByType: meishuVersion = " + meishuVersion);
                    if (meishuVersion < 5) {
                        return false;
                    }
                    break;
                case "cooperative":
                    int flsVersion = ChannelInfo.getJarVersionCode(context, identifing);
                    LogUtil.debug(TAG, "getFactoryByType: flsVersion = " + flsVersion);
                    if (flsVersion < 2) {
                        return false;
                    }
                    break;
                case "bd":
                    int bdJarVersion = ChannelInfo.getJarVersionCode(context, identifing);
                    LogUtil.debug(TAG, "getFactoryByType: bdJarVersion = " + bdJarVersion);
                    if (bdJarVersion < 56) {
                        return false;
                    }
                    break;
                case "zm":
                    int zmVersion = ChannelInfo.getJarVersionCode(context, identifing);
                    LogUtil.debug(TAG, "getFactoryByType: zmVersion = " + zmVersion);
                    if (zmVersion < 25) {
                        return false;
                    }
                    break;
                case "cbx":
                    int cbxJarVersion = ChannelInfo.getJarVersionCode(context, identifing);
                    LogUtil.debug(TAG, "getFactoryByType: cbxJarVersion = " + cbxJarVersion);
                    if (cbxJarVersion < 8) {
                        return false;
                    }
                    break;
                case "juhe":
                    int juheJarVersion = ChannelInfo.getJarVersionCode(context, identifing);
                    LogUtil.debug(TAG, "getFactoryByType: juheJarVersion = " + juheJarVersion);
                    if (juheJarVersion < 20) {
                        return false;
                    }
                    break;
                case "mimo":
                    int miMoVersion = ChannelInfo.getJarVersionCode(context, identifing);
                    LogUtil.debug(TAG, "getFactoryByType: miMoVersion = " + miMoVersion);
                    if (miMoVersion < 9) {
                        return false;
                    }
                    break;
                case "jingdong":
                    int jdVersion = ChannelInfo.getJarVersionCode(context, identifing);
                    LogUtil.debug(TAG, "getFactoryByType: jdVersion = " + jdVersion);
                    if (jdVersion < 10) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }


    public static boolean checkAssetsNeedLoad(Context context, String identify) {
        if (context != null && context.getApplicationContext() != null) {
            AssetManager assetManager = context.getApplicationContext().getAssets();
            InputStream assetIn;
            try {
                // An identifier with no mapped SDK asset name returns false.
                String filename = InitFactory.getSdkAssetFileName(identify);
                if (TextUtils.isEmpty(filename)) {
                    return false;
                }
                assetIn = assetManager.open(filename);
                LogUtil.debug(TAG, "checkAssetsNeedLoad: " + assetIn + ", " + identify + ", " + filename + ", " + Thread.currentThread().getName());
                if (assetIn != null) {
                    try {
                        assetIn.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
            // AssetManager.open throws instead of returning null, so this is false whenever the
            // asset opens. True comes only from the exception paths, when the asset cannot be
            // opened.
            return assetIn == null;
        } else {
            LogUtil.warn(TAG, "checkAssetsNeedLoad: context is null or applicationContext is null");
        }
        return false;
    }

    /**
     * Checks whether the UnionPay jar is new enough after an upgrade
     */
    public static boolean checkYinLianJar(Context context, String identifing) {

        // Only the yinLianPay identifier is checked, and only after an upgrade. When
        // PayChannelChecker.isLegacy holds, the recorded jar version must be at least 5; otherwise
        // it must be at least 6, unless isExempt holds. Example: version 5 passes in legacy mode
        // and fails in the other mode.
        int firstApkVersion = DualaidApkInfoUser.getFirstApkVersion(context);
        LogUtil.debug(TAG, "loadDynamicJar: firstApkVersion = " + firstApkVersion + ", " + identifing);
        int currentApkVersion = DualaidApkInfoUser.getCurrentApkVersion(context);
        boolean needCheckJarStatus = firstApkVersion < currentApkVersion;
        LogUtil.debug(TAG, "loadDynamicJar: needCheckJarStatus = " + needCheckJarStatus + "," + identifing);
        if (needCheckJarStatus) {//If you have upgraded, you need to check the latest APK version
            if (TextUtils.equals("yinLianPay", identifing)) {//银联支付
                int yinLianJarVersion = ChannelInfo.getJarVersionCode(context, identifing);
                LogUtil.debug(TAG, "getFactoryByType: yinLianJarVersion = " + yinLianJarVersion);
                if (PayChannelChecker.isLegacy()) {
                    return yinLianJarVersion >= 5;
                } else if (!PayChannelChecker.isExempt()) {
                    return yinLianJarVersion >= 6;
                }

            }
        }
        return true;
    }

    /**
     * The context matters only on the first call. Later calls return the existing instance
     * whatever context they pass.
     */
    public static InitialData getInstance(Context context) {
        if (sInstance == null) {
            synchronized (InitialData.class) {
                if (sInstance == null) {
                    sInstance = new InitialData(context);
                }
            }
        }
        return sInstance;
    }

    public GaltenorAppInfo getGaltenorAppInfo(int gameType, int uid, String packageName) {
        return getGaltenorAppInfoArch(gameType, uid, packageName, false);
    }

    /**
     * Finds one package in a user's app list. uid 0 or below reads app_list.config; any other uid
     * reads app_list<uid>.config, under the resource path for the chosen architecture. Example:
     * uid 10 reads game_res/3rd/config/app_list10.config. An empty package name returns null
     * without reading anything.
     */
    public GaltenorAppInfo getGaltenorAppInfoArch(int gameType, int uid, String packageName, boolean arm64) {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(appContext);
        String fileName = uid > 0 ? "app_list" + uid : "app_list";
        fileName += ".config";
        String path = versionManager.getArchResPath(arm64) + "game_res/3rd/config/" + fileName;
        LogUtil.debug(TAG, "getGaltenorAppInfo: configFileName = " + path);
        // The package name is passed on to the repository lookup, and, when the parse runs, it
        // limits the parse to glist elements with that glib.
        List<GaltenorAppInfo> appList = TextUtils.isEmpty(packageName) ? null : getDownloadedAppListCached(path, gameType, uid, packageName, arm64);
        // appList may be null
        boolean empty = appList == null || appList.isEmpty();
        if (empty) {
            return null;
        }
        // The first match wins. A list can hold more than one entry for a package when their game
        // ids differ.
        for (GaltenorAppInfo ai : appList) {
            if (TextUtils.equals(ai.getAppPackageName(), packageName)) {
                return ai;
            }
        }
        return null;
    }

    /**
     * Main user only (uid 0), covering both architectures.
     */
    public ArrayList<GaltenorAppInfo> getDownloadedAppList(int gameType) {
        return getMDownloadedAppList(gameType, 0);
    }

    /**
     * 32-bit entries come first and 64-bit entries are appended only on devices that support
     * arm64. The combined order is saved only in that case.
     */
    public ArrayList<GaltenorAppInfo> getMDownloadedAppList(int gameType, int uid) {
        //1.Load 32-bit application
        List<GaltenorAppInfo> stdList = new ArrayList<>(getMDownloadedAppListArch(gameType, uid, false));
        //2.64-bit compatible application
        if (DirUtil.supportsArm64(appContext)) {
            List<GaltenorAppInfo> mList = getMDownloadedAppListArch(gameType, uid, true);
            stdList.addAll(mList);
            saveAppOrderForUid(appContext, stdList, uid);
        }
        LogUtil.debug(TAG, "getMDownloadedAppList: " + stdList.size() + ", uid = " + uid);
        // The cast holds because stdList was built as an ArrayList.
        return (ArrayList<GaltenorAppInfo>) stdList;
    }

    /**
     * uid 0 or below reads app_list.config; any other uid reads app_list<uid>.config, in the
     * directory VersionManager gives for the chosen architecture.
     */
    public ArrayList<GaltenorAppInfo> getMDownloadedAppListArch(int gameType, int uid, boolean arm64) {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(appContext);
        String fileName = uid > 0 ? "app_list" + uid : "app_list";
        fileName += ".config";
        String filePath = versionManager.getArchResPath(arm64) + "game_res/3rd/config/" + fileName;
        ArrayList<GaltenorAppInfo> appList = getAppListFromConfig(filePath, gameType, uid, arm64);
        LogUtil.debug(TAG, "getMDownloadedAppList: " + filePath + ", exits = " + new File(filePath).exists() + ", size = " + appList.size() + ", arm64 = " + arm64);
        return appList;
    }

    /**
     * Any non-null repository result is returned, even an empty one. Only a null result leads to a
     * parse of the config file.
     */
    ArrayList<GaltenorAppInfo> getDownloadedAppListCached(String filepath, int gameType, int uid, String packageName, boolean arm64) {
        AppRepository appRepository = AppRepository.getInstance(appContext);
        ArrayList<GaltenorAppInfo> appList = appRepository.getAppList(gameType, uid, packageName, arm64);
        if (appList != null) {
            return appList;
        } else {
            return parseDownloadedAppListConfig(filepath, gameType, uid, packageName, arm64, true);
        }
    }

    /**
     * Parses an app list config into the entries one user sees for one architecture. Visibility
     * depends first on whether the save file exists and on the type filter. Flag bit 0x80 can
     * restore an entry whose package is installed, and for game types 2 and 4 it follows whether
     * the package is installed. A non-empty packageName limits the result to that glib. Visible
     * entries are then ordered by the shortcut priority string, and listEmpty records whether any
     * survived.
     */
    public ArrayList<GaltenorAppInfo> parseDownloadedAppListConfig(String filepath, int type, int uid, String packageName, boolean arm64, boolean needSort) {
        boolean selective = !TextUtils.isEmpty(packageName);
        SharedPreferences spf = appContext.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
        ArrayList<GaltenorAppInfo> appList = new ArrayList<GaltenorAppInfo>();
        ArrayList<GaltenorAppInfo> syncaApplist = new ArrayList<GaltenorAppInfo>();
        File file = new File(filepath);
        // Asking for arm64 on a device without arm64 support returns an empty list before
        // listEmpty is touched.
        if (arm64 && !DirUtil.supportsArm64(appContext)) {
            return appList;
        }
        // Reset before parsing, and set back to false only when the final list is non-empty. The
        // flag is shared by every caller of the singleton.
        listEmpty = true;
        ChannelInfo channelInfo = ChannelInfo.getInstance();
        VersionManager versionManager = VersionManager.getInstance();
        channelInfo.init(appContext);
        versionManager.init(appContext);
        if (file.exists()) {
            String smtInfo = readFileText(file);
            appContext.getPackageManager();
            if (smtInfo == null) {
                return syncaApplist;
            }
            ByteArrayInputStream baf;
            try {
                // The text is concatenated without line breaks. Bare '&' is escaped only when the
                // text contains no "&amp;" at all, so the pull parser does not reject it.
                if (smtInfo.trim().equals("")) {
                    // These early exits return the list while it is still empty, which skips the
                    // priority ordering and leaves listEmpty true.
                    return syncaApplist;
                }
                if (!smtInfo.contains("&amp;")) {
                    smtInfo = smtInfo.replaceAll("&", "&amp;");
                }
                baf = new ByteArrayInputStream(smtInfo.getBytes());
            } catch (Exception e) {
                LogUtil.debug(TAG, "parseDownloadedAppListConfig e" + e);
                e.printStackTrace();
                return appList;
            }
            XmlPullParser xmlp = Xml.newPullParser();
            try {
                xmlp.setInput(baf, "UTF-8");
                int eventType = xmlp.getEventType(); // first trigger the event
                // turned off after the first icon missing from the assets
                boolean loadAssetIcon = true;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if (xmlp.getName().equalsIgnoreCase("glist")) {
                                String gameId = xmlp.getAttributeValue(null, "gid");
                                String gverCode = xmlp.getAttributeValue(null, "gver");
                                String gameName = xmlp.getAttributeValue(null, "gname");
                                String gameLib = xmlp.getAttributeValue(null, "glib");
                                LogUtil.debug(TAG, "parseDownloadedAppListConfig: gameLib = " + gameLib + ", " + packageName);
                                // break leaves only the switch, so a non-matching element is
                                // skipped and parsing goes on with the next event.
                                if (selective && !packageName.equals(gameLib)) {
                                    LogUtil.debug(TAG, "parseDownloadedAppListConfig: break = " + gameLib);
                                    break;
                                }
                                String savePath = xmlp.getAttributeValue(null, "savepath");
                                String gpathValue = xmlp.getAttributeValue(null, "gpath");
                                LogUtil.debug(TAG, "parseDownloadedAppListConfig: savePath = " + savePath + ", " + gameLib + ", " + uid);
                                // A glist without gpath throws NullPointerException here. The
                                // catch-all below ends the parse but keeps the entries already
                                // added, and they still get ordered.
                                String gpath = gpathValue.replaceAll("&amp;", "&");
                                String gameType = xmlp.getAttributeValue(null, "gtype");
                                LogUtil.debug(TAG, "parseDownloadedAppListConfig: gameType = " + gameType);
                                String patch = xmlp.getAttributeValue(null, "patch");
                                xmlp.getAttributeValue(null, "gsize");
                                String omd5 = xmlp.getAttributeValue(null, "omd5");
                                String dmd5 = xmlp.getAttributeValue(null, "dmd5");
                                String downloadStatus = xmlp.getAttributeValue(null, "dstatus");
                                String bakString = xmlp.getAttributeValue(null, "flag");
                                String playTime = xmlp.getAttributeValue(null, "gtime");
                                String version = xmlp.getAttributeValue(null, "gsid");
                                String isForceUpdate = xmlp.getAttributeValue(null, "gfup");


                                String adt = xmlp.getAttributeValue(null, "adt");
                                String ffhPkg = xmlp.getAttributeValue(null, "ffhpkg");

                                // Boolean.valueOf is true only for the text true, in any case. A
                                // missing attribute gives false.
                                Boolean importFromSdCard = Boolean.valueOf(xmlp.getAttributeValue(null, "importFromSdCard"));
                                Boolean inAssistant = Boolean.valueOf(xmlp.getAttributeValue(null, "inAssistant"));
                                // An entry not marked as imported still counts as imported when
                                // its save file exists and lies under DirUtil's import directory
                                // for glib. When ffhpkg is set, the import directory for that
                                // owner package is used instead.
                                if (!importFromSdCard) {
                                    if (savePath !=null && !TextUtils.isEmpty(savePath)) {
                                        if (TextUtils.isEmpty(ffhPkg)) {
                                            if (new File(savePath).exists() && savePath.startsWith(DirUtil.getImportDir(appContext, gameLib))) {
                                                importFromSdCard = true;
                                            }
                                        } else {
                                            boolean exits = new File(savePath).exists();
                                            LogUtil.debug(TAG, "parseDownloadedAppListConfig: exits = " + exits + ", " + savePath);
                                            if (exits && savePath.startsWith(DirUtil.getFfhImportDir(appContext, gameLib, ffhPkg))) {
                                                importFromSdCard = true;
                                            }
                                        }
                                    }
                                }
                                LogUtil.debug(TAG, "parseDownloadedAppListConfig: savePath = " + savePath
                                        + ", importFromSdCard = " + importFromSdCard
                                        + ", ffhPkg = " + ffhPkg);
                                if (isForceUpdate != null) {
                                    // The text null also means no forced update.
                                    if (isForceUpdate.length() == 0 || "null".equals(isForceUpdate)) {
                                        isForceUpdate = "0";
                                    }
                                } else {
                                    isForceUpdate = "0";
                                }
                                if (version == null) {
                                    version = gameId;
                                }
                                if (gameName != null) {
                                    gameName.replaceAll("&amp;", "&");
                                }
                                String cDirPath = filepath.substring(0, filepath.lastIndexOf("/"));
                                // The default save path is two directories above the config file
                                // plus /jar/<glib>.jar. Example:
                                // /r/game_res/3rd/config/app_list.config gives
                                // /r/game_res/3rd/jar/<glib>.jar.
                                if (savePath == null || savePath.length() == 0) {
                                    savePath = cDirPath.substring(0, cDirPath.lastIndexOf("/")) + "/jar/" + gameLib + ".jar";
                                }
                                LogUtil.debug(TAG, ProcessInfo.getProcessName() + ",parseDownloadedAppListConfig: hide44 = " + savePath
                                        + ", " + gameLib + ", gameType = " + gameType + ", dstatus = " + downloadStatus + ", type = " + type);
                                LogUtil.debug(TAG, ProcessInfo.getProcessName() + ",parseDownloadedAppListConfig: hide4 = false, " + gameLib);
                                boolean hide;
                                // savePath cannot be null at this point, so this branch depends on
                                // whether the file exists.
                                if (savePath == null || new File(savePath).exists()) {
                                    hide = false;
                                    // The save file exists, so only the type filter can hide the
                                    // entry. For type -1, every numeric gameType other than 5 and 1
                                    // (the added apps) is hidden. For type 1, only gameType 1 stays
                                    // visible.
                                    if (gameType != null
                                            && Integer.parseInt(gameType) >= 0
                                            && Integer.parseInt(gameType) != type) {
                                        LogUtil.debug(TAG, "parseDownloadedAppListConfig: type = " + type + ", gameType = " + gameType);
                                        if (type == -1 && Integer.parseInt(gameType) != 5 && Integer.parseInt(gameType) != 1) {
                                            hide = true;
                                        } else if (type == 1 && Integer.parseInt(gameType) != 1) {
                                            hide = true;
                                        }
                                    }
                                } else if (savePath.contains("/ready/")) {
                                    // A save path with a ready segment is retried without it. The
                                    // entry stays visible only when that file exists, and the
                                    // shortened path is used from here on.
                                    savePath = savePath.replace("/ready/", "/");
                                    hide = !new File(savePath).exists();
                                    LogUtil.debug(TAG, ProcessInfo.getProcessName() + ",parseDownloadedAppListConfig: hide5 = " + hide + ", " + gameLib);
                                } else if (gameType != null && (Integer.parseInt(gameType) == 5 || Integer.parseInt(gameType) == 1)) {
                                    LogUtil.debug(TAG, "parseDownloadedAppListConfig: 1111 = " + savePath);
                                    // Types 5 and 1 without a save file take ChannelInfo's saved
                                    // path when it has one. The download-status test below is
                                    // always false for these two types, so only the type filter
                                    // can hide them: type -1 keeps both, and type 1 hides type 5.
                                    String path = ChannelInfo.getInstance().getSavePath(gameLib);
                                    if (!TextUtils.isEmpty(path)) {
                                        savePath = path;
                                    }
                                    hide = downloadStatus != null
                                            && !downloadStatus.equals(String.valueOf(8))
                                            && !TextUtils.equals(gameType, "5")
                                            && !TextUtils.equals(gameType, "1");
                                    if ((type == -1 && Integer.parseInt(gameType) != 5 && Integer.parseInt(gameType) != 1)
                                            || (type == 1 && Integer.parseInt(gameType) != 1)) {
                                        hide = true;
                                    }
                                } else {
                                    LogUtil.debug(TAG, "parseDownloadedAppListConfig: " + savePath);
                                    // Any other type without a save file is hidden.
                                    hide = true;
                                }
                                // For a type of 0 or more, a different gameType or an adt of 0
                                // hides the entry, overriding the branches above. Example: type 3
                                // hides a gameType 1 entry even when its save file exists.
                                if (gameType != null && type >= 0) {
                                    if (Integer.parseInt(gameType) != type || "0".equals(adt)) {
                                        hide = true;
                                    }
                                }
                                // flag 0x80: keep the entry visible while the app is installed
                                if (hide && bakString != null && 128 == (Integer.parseInt(bakString) & 0x80)) {
                                    // Example: flag 130 gives 130 & 0x80 = 128, so an installed
                                    // glib is shown again. A non-numeric flag throws before this
                                    // point, and the catch-all ends the parse.
                                    try {
                                        if (appContext.getPackageManager().getLaunchIntentForPackage(gameLib) != null) {
                                            hide = false;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Types 2 and 4 override every earlier decision. They are visible
                                // when the package has a launch intent; otherwise they are hidden
                                // and removed from VersionManager. An exception from the package
                                // manager leaves them visible.
                                if (gameType != null && (Integer.parseInt(gameType) == 2 || Integer.parseInt(gameType) == 4)) {
                                    try {
                                        if (appContext.getPackageManager().getLaunchIntentForPackage(gameLib) == null) {
                                            versionManager.removeApp(gameLib);
                                            hide = true;
                                        } else {
                                            hide = false;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        hide = false;
                                    }
                                }
                                if (!hide) {
                                    // A visible entry whose status is not 1, 5 or 8 is marked as 1
                                    // in VersionManager with its save path, and the local status
                                    // follows so the entry is built with 1.
                                    if (downloadStatus == null
                                            || !(Integer.parseInt(downloadStatus) == 5
                                            || Integer.parseInt(downloadStatus) == 1
                                            || Integer.parseInt(downloadStatus) == 8)) {
                                        versionManager.setDownloadStatus(gameId, 1, savePath);
                                        downloadStatus = String.valueOf(1);
                                    }
                                    // a remote icon is downloaded into the local icon directory
                                    String iconUrl = xmlp.getAttributeValue(null, "ppath");
                                    String iconPath;
                                    // An http or https ppath is a remote icon. The local path
                                    // becomes <two directories above the config>/icon/<glib>.png,
                                    // and the URL is kept for the download request below. Any
                                    // other ppath is the local path itself, and no URL is kept.
                                    if (iconUrl != null && iconUrl.toLowerCase().startsWith("http")) {
                                        String cpath = filepath.substring(0, filepath.lastIndexOf("/"));
                                        iconPath = cpath.substring(0, cpath.lastIndexOf("/") + 1) + "icon/" + gameLib + ".png";
                                    } else {
                                        iconPath = iconUrl;
                                        iconUrl = null;
                                    }
                                    Bitmap bitmap = null;
                                    // When the icon file is missing, a bare name without a
                                    // separator is loaded through IconLoader. The value 0 drops
                                    // glib's cache entry and rewrites ppath in the config to the
                                    // standard icon path. Exceptions here are ignored and leave
                                    // the bitmap null.
                                    if (iconPath == null || !new File(iconPath).exists()) {
                                        try {
                                            if (!TextUtils.isEmpty(iconPath)) {
                                                if (!"0".equals(iconPath)) {
                                                    if (!iconPath.contains(File.separator)) {
                                                        bitmap = IconLoader.getBitmap(appContext, iconPath);
                                                    }
                                                } else {
                                                    if (cacheEntries.containsKey(gameLib)) {
                                                        cacheEntries.remove(gameLib);
                                                    }
                                                    if (!TextUtils.isEmpty(gameLib)) {
                                                        iconPath = VersionManager.getInstance().getResPath() +
                                                                "game_res/3rd/icon/" + gameLib + ".png";
                                                        Map<String, String> map = new HashMap<String, String>();
                                                        map.put("ppath", iconPath);
                                                        VersionManager.getInstance().updateAppAttributes(gameId, gameLib, map, uid, arm64);
                                                        LogUtil.debug(TAG, "parseDownloadedAppListConfig custom icon reset = " + iconPath);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    // With still no bitmap and a save file present, the icon stays
                                    // null. The service is asked to check cached icons when
                                    // game_res/3rd/icon/<glib>.png is missing. Without a save
                                    // file, an asset icon is tried under the same naming rule
                                    // parseAppListConfig uses.
                                    if (bitmap == null) {
                                        if (savePath != null && new File(savePath).exists()) {
                                            String cacheIconPath = versionManager.getResPath() + "game_res/3rd/icon/" + gameLib + ".png";
                                            LogUtil.debug(TAG, "parseDownloadedAppListConfig iconPath = " + iconPath);
                                            if (!new File(cacheIconPath).exists()) {
                                                Intent mintent = new Intent(appContext, SmtServService.class);
                                                mintent.setAction(appContext.getPackageName() + ".action_check_cache_icon");
                                                IntentSender.send(appContext, mintent);
                                            }
                                        } else if (loadAssetIcon) {
                                            String iconName = gameLib + ".png";
                                            if (iconPath != null && iconPath.lastIndexOf(".") >= 0) {
                                                iconName = gameLib + iconPath.substring(iconPath.lastIndexOf("."));
                                            }
                                            try {
                                                InputStream iconIn = appContext.getResources().getAssets().open("icon/" + iconName);
                                                bitmap = BitmapFactory.decodeStream(iconIn);
                                                iconIn.close();
                                            } catch (IOException e) {
                                                loadAssetIcon = false;
                                            }
                                        }
                                    }
                                    // Only remote icons send the download broadcast, which carries
                                    // the entry's download fields and is limited to this package.
                                    // gtype and patch are parsed here, so a missing or non-numeric
                                    // patch throws NumberFormatException, and the catch-all ends
                                    // the parse.
                                    if (bitmap == null && iconUrl != null) {
                                        Intent downIntent = new Intent(appContext.getPackageName() + ".action.downloadcomp");
                                        downIntent.putExtra("gameid", gameId);
                                        downIntent.putExtra("version", gverCode);
                                        downIntent.putExtra("gamename", gameName);
                                        downIntent.putExtra("gamelib", gameLib);
                                        downIntent.putExtra("urlpath", gpath);
                                        downIntent.putExtra("gametype", Integer.parseInt(gameType));
                                        downIntent.putExtra("savePath", savePath);
                                        downIntent.putExtra("patch", (Integer.parseInt(patch) == 1));
                                        downIntent.putExtra("omd5", omd5);
                                        downIntent.putExtra("dmd5", dmd5);
                                        downIntent.putExtra("autodl", false);
                                        downIntent.putExtra("iconurl", iconUrl);
                                        downIntent.setPackage(appContext.getPackageName());
                                        IntentSender.send(appContext, downIntent);
                                    }

                                    // Type 2 entries always take the installed app's icon,
                                    // replacing any bitmap found above. A package that is not
                                    // installed would throw NameNotFoundException and end the
                                    // parse.
                                    if (Integer.parseInt(gameType) == 2) {
                                        PackageManager pkm = appContext.getPackageManager();
                                        bitmap = ChannelInfo.drawableToBitmap(pkm.getApplicationInfo(gameLib, PackageManager.GET_META_DATA).loadIcon(pkm));
                                    }
                                    LogUtil.debug(TAG, "parseDownloadedAppListConfig: new GaltenorInfo = " + savePath);
                                    GaltenorAppInfo detail = new GaltenorAppInfo(appContext, gameLib, gameName, bitmap, iconPath, savePath, bakString, gameType, gameId, Long.parseLong(version));
                                    // gtime, dstatus and the version must be numeric here. A
                                    // failure ends the parse through the catch-all.
                                    detail.setPlayTime(Integer.parseInt(playTime));
                                    detail.setDownloadStatus(Integer.parseInt(downloadStatus));
                                    detail.setForceUpdate(Integer.parseInt(isForceUpdate) == 1);
                                    detail.setBelongFfhPkg(ffhPkg);
                                    detail.setImportFromSdCard(importFromSdCard);
                                    detail.setInAssistant(inAssistant);
                                    // a type-1 entry with a large game id is skipped when an entry with a small id exists
                                    boolean repeat = false;
                                    // This applies to two type-1 entries with the same glib. A new
                                    // id below 100000 removes a listed id above 10000, and a new
                                    // id of 100000 or more is dropped when a listed id is below
                                    // 10000. Example: listed 200000, new 5000 removes the listed
                                    // one; listed 5000, new 200000 drops the new one; listed
                                    // 50000, new 200000 keeps both.
                                    Iterator<GaltenorAppInfo> iterator = appList.iterator();
                                    try {
                                        while (iterator.hasNext()) {
                                            GaltenorAppInfo appListItem = iterator.next();
                                            if (gameLib.equals(appListItem.getAppPackageName())
                                                    && appListItem.getGameType() != null
                                                    && gameType != null
                                                    && Integer.parseInt(gameType) == 1
                                                    && Integer.parseInt(appListItem.getGameType()) == 1) {
                                                if (Integer.parseInt(gameId) < 100000 && Integer.parseInt(appListItem.getGameId()) > 10000) {
                                                    iterator.remove();
                                                    continue;
                                                }
                                                if (Integer.parseInt(gameId) >= 100000 && Integer.parseInt(appListItem.getGameId()) < 10000) {
                                                    repeat = true;
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A non-numeric id stops only this duplicate check. The
                                        // new entry is then added as not repeated.
                                        Log.e(TAG, "parseDownloadedAppListConfig: has exception = " + e.getMessage());
                                    }
                                    appContext.getSharedPreferences("platform", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                                    if (!repeat) {
                                        boolean isSafe = versionManager.isAppSafe(appContext, gameLib, uid);
                                        detail.setUid(uid);
                                        detail.setArm64(arm64);
                                        detail.setSafe(isSafe);
                                        String key = gameLib + "_" + uid;
                                        // The buffer is rebuilt for every entry, msgCounts first
                                        // and then msgCountCache. Keys are <glib>_<uid>, and a
                                        // missing key gives a count of 0.
                                        msgCountBuffer.clear();
                                        msgCountBuffer.putAll(msgCounts);
                                        msgCountBuffer.putAll(msgCountCache);
                                        Integer msgCnt = msgCountBuffer.get(key);
                                        LogUtil.debug(TAG, "parseDownloadedAppListConfig: key = " + key + ", msgCnt = " + msgCnt);
                                        detail.count = msgCnt == null ? 0 : msgCnt;  //Get message notification number
                                        appList.add(detail);
                                        LogUtil.debug(TAG, "parseDownloadedAppListConfig: detail = " + detail.toString());
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    // Any exception from here or from the element handling ends the loop, but the
                    // entries added so far are kept and ordered below.
                    eventType = xmlp.next();
                }
                baf.close();
            } catch (XmlPullParserException e) {
                LogUtil.warn(TAG, "invalid xml deleted");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The priority string is items separated by ';', each with three ':' parts: a game id, a
        // middle part not read here, and 1 when the entry is new.
        String sotrData = spf.getString("pref_key_shortcut_game_list_priority", null);
        if (appList.size() > 0) {
            String[] sotrDatas = null;
            if (sotrData != null && sotrData.length() > 0) {
                sotrDatas = sotrData.split(";");
            }
            // Marks entries already placed, so the rest can be appended afterwards in parse order.
            boolean[] hasSort = new boolean[appList.size()];
            if (sotrDatas != null) {
                for (int i = 0; i < sotrDatas.length; i++) {
                    String gid = null;
                    boolean isnew = false;
                    String[] temp = sotrDatas[i].split(":");
                    if (temp != null) {
                        // Items without exactly three parts are skipped.
                        if (temp.length == 3) {
                            gid = temp[0];
                            isnew = temp[2].equals("1");
                        } else {
                            continue;
                        }
                    }
                    for (int j = 0; j < appList.size(); j++) {
                        if (gid == null)
                            break;
                        GaltenorAppInfo info = appList.get(j);
                        // The match is by prefix: the stored id must start with the entry's game
                        // id, and only the first such entry is taken. Example: the item 1234:x:1
                        // places the first entry whose game id is 1234, 123, 12 or 1, and marks it
                        // new.
                        if (info.getGameId() != null && gid.startsWith(info.getGameId())) {
                            info.setNew(isnew);
                            syncaApplist.add(info);
                            hasSort[j] = true;
                            break;
                        }

                    }
                }
            }
            // When every entry has already been placed, the loop that appends the rest is skipped.
            if (appList.size() != syncaApplist.size()) {
                for (int i = 0; i < appList.size(); i++) {
                    GaltenorAppInfo info = appList.get(i);
                    if (!hasSort[i]) {
                        syncaApplist.add(info);
                    }
                }
            }

        }
        // When the file exists but nothing ended up visible, the stored priority string is
        // cleared.
        if (syncaApplist.size() == 0 && sotrData != null && sotrData.length() > 0) {
            if (file.exists()) {
                SharedPreferences.Editor editor = spf.edit();
                editor.putString("pref_key_shortcut_game_list_priority", "");
                editor.commit();
            }
        }
        if (syncaApplist.size() > 0) {
            listEmpty = false;
        }

        return syncaApplist;
    }

    /**
     * The full-list form of the cached lookup, with no package filter.
     */
    ArrayList<GaltenorAppInfo> getAppListFromConfig(String filepath, int gameType, int uid, boolean arm64) {
        return getDownloadedAppListCached(filepath, gameType, uid, null, arm64);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Integer> getMsgCounts() {
        return msgCounts;
    }

    public void setMsgCounts(Map<String, Integer> msgCounts) {
        this.msgCounts = msgCounts;
    }

    /**
     * Copies and registers a component jar, unless checkJarVersion rejects it after an upgrade.
     */
    public void loadDynamicJar(String identifing, String className) {
        LogUtil.debug(TAG, Thread.currentThread().getName() + "thread start loadDynamicJar: load = " + identifing + ", " + className);
        if (checkJarVersion(appContext, identifing)) {
            loadAndRegisterJar(appContext, identifing, className, null);
        }
        LogUtil.debug(TAG, Thread.currentThread().getName() + "thread end loadDynamicJar: load = " + identifing + ", " + className);
    }

    /**
     * Same path with a decoder for the jar. checkYinLianJar is the gate here, and it only tests
     * the yinLianPay identifier.
     */
    public void loadDynamicJar(String identifing, String className, Confuseable confuseable) {
        if (checkYinLianJar(appContext, identifing)) {
            loadAndRegisterJar(appContext, identifing, className, confuseable);
        }
    }

    /**
     * The jar path is resolved and handed to ExternalJarLoader first. addJarToClassLoader does
     * nothing when that file is missing.
     */
    public void loadAndRegisterJar(Context context, String identifing, String className, Confuseable confuseable) {
        LogUtil.debug(TAG, "start loadDynamicJar: jarPath = " + identifing);
        String jarPath;
        jarPath = loadJarPath(context, identifing, className, confuseable);
        LogUtil.debug(TAG, "end loadDynamicJar: jarPath = " + jarPath + ", " + identifing);
        // The plugin and illegal identifiers stop after loadJarPath. Every other identifier is
        // also added to the class loader.
        if (identifing == null || (!"plugin".equals(identifing) && !"illegal".equals(identifing))) {
            LogUtil.debug(TAG, "start loadDynamicJar: load addJarToClassLoaderList " + identifing + ", " + jarPath);
            addJarToClassLoader(context, identifing, jarPath, new File(jarPath));
            LogUtil.debug(TAG, "end loadDynamicJar: load addJarToClassLoaderList " + identifing);
        }
    }


    /**
     * Resolves the path through loadAssetJar. When the context has an application context, the
     * file and the SDK asset name also go to ExternalJarLoader. The path is returned either way.
     */
    public String loadJarPath(Context context, String identifing, String className, Confuseable confuseable) {
        String jarPath;
        jarPath = loadAssetJar(context, identifing, confuseable);

        if (context.getApplicationContext() != null) {
            File jarFile = new File(jarPath);
            String assetName = InitFactory.getSdkAssetFileName(identifing);
            ExternalJarLoader.load(context, identifing, jarFile, assetName);
        }
        return jarPath;
    }

    /**
     * Moves one entry of a user's list from index from to index to, then saves the new order to
     * VersionManager. It returns true only when an order was saved.
     */
    public boolean moveAppPosition(int from, int to, int uid) {

        boolean result = false;

        ArrayList<GaltenorAppInfo> newList = null;
        ArrayList<GaltenorAppInfo> localList = null;
        ArrayList<GaltenorAppInfo> bbList = null;

        // For the main user (uid 0), the move happens within the default list, and the local list
        // and the type-1 list are appended before the order is saved. Other users move within
        // their own full list only.
        if (uid == 0) {
            newList = getAppList();
            localList = getLocalAppList();
            bbList = getDownloadedAppList(1);
        } else {
            newList = getMDownloadedAppList(-1, uid);
        }

        if (newList != null && newList.size() > 0) {
            // from and to must be valid indexes; an index out of range throws
            // IndexOutOfBoundsException.
            GaltenorAppInfo temp = newList.get(from);
            // Example with [A,B,C,D]: moving 1 to 2 inserts B at 3, giving [A,B,C,B,D], then
            // removes index 1, giving [A,C,B,D]. Moving 3 to 1 inserts D at 1, giving [A,D,B,C,D],
            // then removes index 4, giving [A,D,B,C].
            if (from < to) {
                newList.add(to + 1, temp);
                newList.remove(from);
            } else {
                newList.add(to, temp);
                newList.remove(from + 1);
            }

            // For uid 0, the moved list is also saved as package names before the other lists are
            // appended.
            if (uid == 0) {
                saveAppOrder(appContext, newList);
            }

            if (localList != null && localList.size() > 0) {
                newList.addAll(localList);
            }

            if (bbList != null && bbList.size() > 0) {
                newList.addAll(bbList);
            }
            // The method returns true only when the conversion gives at least one item to save.
            List<AppSortItem> tmplist = AppListConverter.toSortItems(newList);
            if (tmplist != null && tmplist.size() > 0) {
                VersionManager.getInstance().saveAppOrder(tmplist, uid);
                result = true;
            }
        }

        return result;
    }

    /**
     * The uid comes from the first entry. A null or empty list saves nothing.
     */
    public static void saveAppOrder(Context context, List<GaltenorAppInfo> appList) {
        if (appList != null && appList.size() > 0) {
            int uid = appList.get(0).getUid();
            saveAppOrderForUid(context, appList, uid);
        }
    }

    /**
     * Stores the package names, each followed by ';', under app_position_string_64_<uid>, the
     * value sortAppList reads back. It saves only on devices with arm64 support and for a uid of 0
     * or more. Example: packages a and b store a;b;.
     */
    public static void saveAppOrderForUid(Context context, List<GaltenorAppInfo> appList, int uid) {
        if (context != null && DirUtil.supportsArm64(context)) {
            if (uid >= 0) {
                String appNames = "";
                String apkString = "";
                for (GaltenorAppInfo info : appList) {
                    apkString = info.getAppPackageName();
                    appNames += apkString + ";";
                }
                PrefsHelper.putString(context, "app_position", "app_position_string_64_" + uid, appNames);
            }
        }
    }

    /**
     * All entries the main user sees under type -1.
     */
    public ArrayList<GaltenorAppInfo> getAppList() {
        return getDownloadedAppList(-1);
    }

    /**
     * Reads app_list.config under the local resource path through parseAppListConfig, so its
     * filters differ from those of the downloaded list.
     */
    public ArrayList<GaltenorAppInfo> getLocalAppList() {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(appContext);
        String fileName = "app_list";
        fileName += ".config";
        String filePath = versionManager.getLocalResPath() + "game_res/3rd/config/" + fileName;
        ArrayList<GaltenorAppInfo> appList = parseAppListConfig(filePath);
        return appList;
    }
}
