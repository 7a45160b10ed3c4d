package com.galtenor.kxqp.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.ProcessUtils;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.util.PreloadManager;
import com.galtenor.kxqp.util.PrefsManager;
import com.galtenor.kxqp.util.UpdatePlan;
import com.galtenor.kxqp.util.VersionParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;

public class DynamicJarUtils {
    private static final String TAG = "DynamicJarUtils";

    /**
     * 获取保存当前父组件的版本号
     */
    public static String readCompVersion(Context context) {
        String compVersion = "";
        try {
            String rootPath = getAvailableDir(context, 0);
            String resPath = rootPath + "game_res/compVersion";
            File fdir = new File(resPath);
            int sdk = android.os.Build.VERSION.SDK_INT;
            String compVersionKey = "current_version";
            SharedPreferences sp = context.getSharedPreferences("platform",
                    sdk < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            compVersion = sp.getString(compVersionKey, "0");
            int versionInt = 0;
            try {
                versionInt = Integer.parseInt(compVersion);
            } catch (Exception e) {
                Log.e(TAG, "getCompVersion: has exception = " + e.getMessage());
            }

            if (versionInt <= 0 && fdir.exists()) {
                InputStreamReader is = null;
                is = new InputStreamReader(new FileInputStream(fdir), "UTF-8");
                BufferedReader reader = new BufferedReader(is);
                compVersion = reader.readLine();

                is.close();
            }

            int localVersion = DualaidApkInfoUser.getCompVersion(context);

            //如果本地记录的版本号小于默认的版本号，则更新保存版本号及文件
            if (compVersion == null || compVersion.length() <= 0 || Integer.parseInt(compVersion) < localVersion) {
                compVersion = String.valueOf(DualaidApkInfoUser.getCompVersion(context));
                saveCompVersion(context, compVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return compVersion;
    }

    /**
     * 查询一个可用的安装目录
     *
     * @param needSize 空闲空间
     */
    public static String getAvailableDir(Context context, long needSize) {
        String path = null;
        String packageName = context.getPackageName();
        if (GameUtilBuild.getIntance().hasExternalStorage()
                && GameUtilBuild.getFreeSpace(android.os.Environment.getExternalStorageDirectory()) > needSize) {
            path = android.os.Environment.getExternalStorageDirectory().toString() + "/." + packageName + "/";
        }

        int freeSpaceLimit = 20;
        if (path == null &&
                GameUtilBuild.getFreeSpace(new File(context.getApplicationInfo().dataDir.replace(context.getPackageName(), "")))
                        > needSize + freeSpaceLimit * 1024 * 1024) {
            path = context.getApplicationInfo().dataDir + "/";
        }
        return path;
    }

    public static String getSystemProperty(String key) {
        try {
            Class<?> mPropertyClass = Class.forName("android.os.SystemProperties");
            Method method = mPropertyClass.getDeclaredMethod("get", String.class, String.class);
            method.setAccessible(true);
            String temp = (String) method.invoke(null, key, "");
            if (temp != null) return temp;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 请求url
     */
    public static String requestUrl(String url, boolean isPost, int connect_timeout, int timeout) {
        String result = null;
        if (url != null && (url.toLowerCase().startsWith("http")||url.toLowerCase().startsWith("https"))) {
            if (isPost) {
                result = HttpUtil.post(url, "", connect_timeout, timeout);
            } else {
                result = HttpUtil.get(url, connect_timeout, timeout);
            }
        }

        return result;
    }

    /**
     * 获取服务器上最新的更新信息
     *
     * @param connect_timeout 连接超时时间
     * @param timeout         读取或获取数据超时时间
     */
    public static List<UpdateInfo> queryUpdateInfo(Context context,
                                                   int connect_timeout,
                                                   int timeout, int ent) {
        Log.d(TAG, String.format("DynamicJarUtils/queryUpdateInfo:thread(%s)", Thread.currentThread().getName()));

        List<UpdateInfo> listUpdateInfo = new ArrayList<UpdateInfo>();

        final GameUtilBuild util = GameUtilBuild.getIntance();
        final String chkSdkUpdateUrl = CommonData.CHKSDKUPDATE_URL;
        StringBuilder urlBuf = new StringBuilder(chkSdkUpdateUrl);

        //判断服务器上的版本号
        urlBuf.append("?sdkver=" + DualaidApkInfoUser.getOtaVersion(context));
        urlBuf.append("&vn=" + DualaidApkInfoUser.getApkVersionName(context));
        urlBuf.append("&compver=" + DynamicJarUtils.readCompVersion(context));
        urlBuf.append("&source_apkver=" + 880);
        urlBuf.append("&source_mainver=" + 272400);
        urlBuf.append("&apkver=" + DualaidApkInfoUser.getCurrentApkVersion(context));
        urlBuf.append("&mainver=" + DualaidApkInfoUser
                .getMainVersion(context));
        urlBuf.append("&chid=" + DualaidApkInfoUser.getApkMainCh(context));
        urlBuf.append("&subchid=" + DualaidApkInfoUser.getApkSubCh(context));
        urlBuf.append("&type=" + GameUtilBuild.getPlatformType());
        boolean isWifiState = GameUtilBuild.checkWifiState(context);
        int update_type = 0;
        if (isWifiState) {
            update_type |= 2;
        }
        urlBuf.append("&uflag=" + update_type);
        urlBuf.append("&pkg=" + context.getPackageName());
        urlBuf.append("&targetSdkVer=" + DualaidApkInfoUser
                .getTargetSdkVersion(context));
        urlBuf.append(buildDeviceInfo(context));
        urlBuf.append("&api=" + Build.VERSION.SDK_INT);
        urlBuf.append("&release=" + Build.VERSION.RELEASE);
        try {
            urlBuf.append("&abi=" + URLEncoder.encode(Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            urlBuf.append("&abi2=" + URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            urlBuf.append("&abilist=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuf.append("&abilist32=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuf.append("&abilist64=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuf.append("&brand=" + URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            urlBuf.append("&manufacturer=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            urlBuf.append("&model=" + URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            urlBuf.append("&product=" + URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        } catch (Exception e) {
        }
        urlBuf.append("&issl=1");
        urlBuf.append("&ent=" + ent);
        urlBuf.append("&sign=" + util.getSignature(context));

        UpdateInfo lastDInfo = null;
        try {
            String result = DynamicJarUtils.requestUrl(urlBuf.toString(), false, connect_timeout, timeout);
            Log.d(TAG, String.format("DynamicJarUtils/queryUpdateInfo:thread(%s) result(%s)", Thread.currentThread().getName(), result));

            if (result != null && result.length() > 0) {
                if (result == null) {
                    result = "";
                }

                //如果不需要更新则重置updateInfo
                if (result == null || result.length() == 0) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("updateInfo", Context.MODE_PRIVATE)
                            .edit().putString("updateInfo", "");
                    editor.commit();
                    return listUpdateInfo;
                }

                InputStream inputStream = null;
                if (result != null && !result.trim().equals("")) {
                    inputStream = new ByteArrayInputStream(result.getBytes());
                }
                XmlPullParser pullParser = Xml.newPullParser();
                pullParser.setInput(inputStream, "UTF-8");//为Pull解析器设置要解析的XML数据
                int event = pullParser.getEventType();

                while (event != XmlPullParser.END_DOCUMENT) {

                    switch (event) {

                        case XmlPullParser.START_TAG:

                            if (pullParser.getName().equalsIgnoreCase("info")) {
                                String tp = pullParser.getAttributeValue(null, "tp");
                                String flag = pullParser.getAttributeValue(null, "flag");
                                String urlpath = pullParser.getAttributeValue(null, "source");
                                String version = pullParser.getAttributeValue(null, "vcode");
                                String size = pullParser.getAttributeValue(null, "vsize");
                                String md5 = pullParser.getAttributeValue(null, "vmd5");


                                if (tp != null && flag != null && urlpath != null && version != null && size != null
                                        && md5 != null) {
                                    lastDInfo = new UpdateInfo(tp, flag.equals("1"), urlpath, version, size, md5);
                                    listUpdateInfo.add(lastDInfo);
                                }
                            }

                            break;

                    }

                    event = pullParser.next();

                }
                inputStream.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "DynamicJarUtils/queryUpdateInfo:" + e.toString());
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = null;
        if (lastDInfo != null) {

            if (lastDInfo.type.equals("apk")) {
                String updateInfo = "type=" + lastDInfo.type + ";force=" + lastDInfo.force + ";url=" + lastDInfo.url
                        + ";version=" + lastDInfo.version + ";size=" + lastDInfo.size
                        + ";md5=" + lastDInfo.md5 + ";";
                editor = context.getSharedPreferences("updateInfo",
                        android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                        .edit().putString("updateInfo", updateInfo);
                editor.commit();
            }
            //更新了新的sdk版本，则将标识都恢复
            String sdkVersion = context.getSharedPreferences("prompt",
                    android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                    .getString("lastSdkVersion", "");
            if (!sdkVersion.equals(lastDInfo.version) && lastDInfo.type.equals("apk")) {
                context.getSharedPreferences("prompt",
                        android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                        .edit().putString("lastSdkVersion", lastDInfo.version).commit();
                editor = context.getSharedPreferences("prompt",
                        android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                        .edit().putBoolean("sdkUpdate", false);
                editor.commit();
            }
        } else {
            editor = context.getSharedPreferences("updateInfo",
                    android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                    .edit().putString("updateInfo", "");
            editor.commit();
        }
        if (listUpdateInfo.size() == 0) {
            SharedPreferences sp = context.getSharedPreferences("platform",
                    android.os.Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
            int flag = Integer.parseInt(sp.getString("update_info", "0"));
            if (((flag & (int) 4) != 0) && !GameUtilBuild.getIntance().isTop(context)) {
                //检查是否有待退出勾选，如果有的话，退出掉mainProcess
                int rPid = GameUtilBuild.getIntance().remoteRunningPid(context);
                if (rPid != 0) {
                    //更新标志位
                    flag &= (~((int) 4));
                    SharedPreferences.Editor spEdit = sp.edit();
                    spEdit.putString("update_info", String.valueOf(flag));
                    spEdit.commit();

                    //退出进程
                    ProcessUtils.beforeKillProcess(context);
                    android.os.Process.killProcess(rPid);
                }
            }
        }
        return listUpdateInfo;
    }

    /**
     * 下载并安装最新的组件
     */
    public static void downloadAndInstall(final Context context, final Intent intent) {
        final String url = intent.getStringExtra("urlpath");
        final String fileName = intent.getStringExtra("filename");
        final String baseFilePath = intent.getStringExtra("filepath");
        final String md5 = intent.getStringExtra("md5");
        final String filePath = baseFilePath + File.separator + fileName;
        final String type = intent.getStringExtra("type");
        final String version = intent.getStringExtra("version");
        final boolean force = intent.getBooleanExtra("force", false);
        final String size = intent.getStringExtra("size");
        final boolean isShowUpatePrompt = intent.getBooleanExtra("isShowUpatePrompt", true);

        Log.d(TAG, "url:" + url + " fileName:" + fileName + "  dir:" + baseFilePath);

        new Thread(new Runnable() {
            public void run() {
                int BLOCK = 1024;
                int percent = 0;
                context.getSharedPreferences("kxqp", Context.MODE_PRIVATE)
                        .edit().putString("apkDownloadStatus", "downloading").commit();
                InputStream is;
                RandomAccessFile oSavedFile;
                byte[] bBuffer = new byte[BLOCK];
                context.getPackageName();

                try {
                    File filepath = new File(baseFilePath);
                    filepath.mkdirs();

                    if (!filepath.isDirectory()) {
                        int hintResId = R.string.ds_error_create_dir_failed;
                        return;
                    }
                    try {
                        Process process = null;
                        StringBuilder cmd = new StringBuilder();
                        cmd.append("chmod");
                        cmd.append(" ");
                        cmd.append("777");
                        cmd.append(" ");
                        cmd.append(baseFilePath);
                        process = Runtime.getRuntime().exec(cmd.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    URL url1;
                    String filePath1 = filePath;
                    String fileName1 = fileName;
                    if (type != null && (type.equals("zip") || type.equals("main") || type.endsWith("_jar"))) {
                        if (type.equals("zip")) {
                            filePath1 = baseFilePath + File.separator + "vm.zip.dload";
                            fileName1 = "vm.zip";
                        } else if (type.equals("main")) {
                            filePath1 = baseFilePath + File.separator + "main.zip.dload";
                            fileName1 = "main.zip";
                        } else if (type.endsWith("_jar")) {
                            fileName1 = type.replace("_jar", ".zip");
                            filePath1 = baseFilePath + File.separator + fileName1 + ".dload";
                        }
                    }
                    File file = new File(filePath1);
                    url1 = new URL(url);

                    HttpURLConnection hc = (HttpURLConnection) url1.openConnection();
                    //设置获取网络资源的超时时间
                    hc.setConnectTimeout(30 * 1000);
                    //设置读取网络资源数据超时时间
                    hc.setReadTimeout(30 * 1000);
                    //指定URLConnection不使用gzip压缩
                    hc.setRequestProperty("Accept-Encoding", "identity");

                    int fileSize = 0;
                    if (file.exists()) {
                        fileSize = (int) file.length();
                        hc.setRequestProperty("Range", "bytes=" + fileSize + "-");
                        if (hc.getResponseCode() != 206) {
                            //不支持断点续传时，重新连接并与本地文件大小比较
                            hc.disconnect();
                            hc = (HttpURLConnection) url1.openConnection();
                            hc.setRequestProperty("Accept-Encoding", "identity");
                            int contentLength = hc.getContentLength();
                            if (fileSize == contentLength) {
                                //本地文件已完整：组件包直接改名，其他文件校验md5
                                if (type != null && (type.equals("zip") || type.equals("main") || type.endsWith("_jar"))) {
                                    String donePath = filePath1.substring(0, filePath1.lastIndexOf(".dload"));
                                    new File(donePath).delete();
                                    new File(filePath1).renameTo(new File(donePath));
                                }
                                boolean misMatch = false;
                                if (!(type == null || type.equals("zip") || type.equals("main")
                                        || type.endsWith("_jar") || type.endsWith("_res"))) {
                                    String dMd5 = GameUtilBuild.getIntance().computeFileMd5(filePath1);
                                    misMatch = md5 != null && dMd5 != null && !md5.equals(dMd5);
                                    if (misMatch) {
                                        Log.d(TAG, "misMatch md5 = " + md5 + ", dMd5 = " + dMd5);
                                    } else {
                                        Log.d(TAG, "run: " + url + " : " + fileName + " : " + isShowUpatePrompt);
                                    }
                                }
                                if (!misMatch) {
                                    hc.disconnect();
                                    return;
                                }
                                new File(filePath1).delete();
                            } else {
                                if (fileSize <= contentLength) {
                                    hc.disconnect();
                                    return;
                                }
                                file.delete();
                            }
                            fileSize = 0;
                        }
                    }

                    int totalSize = hc.getContentLength() + fileSize;
                    is = new BufferedInputStream(hc.getInputStream());
                    oSavedFile = new RandomAccessFile(file, "rw");
                    oSavedFile.seek(fileSize);
                    int read = 0;

                    int p;
                    while ((read = is.read(bBuffer)) != -1) {
                        fileSize += read;
                        oSavedFile.write(bBuffer, 0, read);
                        p = (int) ((float) fileSize / (float) totalSize * 100.0F);
                        if (p != percent) {
                            percent = p;
                            Intent progress = new Intent(context.getPackageName() + ".download.progress");
                            progress.putExtra("progress", percent);
                            progress.putExtra("urlpath", url);
                            progress.putExtra("filename", fileName);
                            progress.putExtra("size", String.valueOf(totalSize));
                            progress.setPackage(context.getPackageName());
                            context.sendBroadcast(progress);
                        }
                    }

                    hc.disconnect();
                    is.close();
                    oSavedFile.close();
                    //设置下载好的文件为可执行属性
                    Process exeProcess = null;
                    StringBuilder exeCmd = new StringBuilder();
                    exeCmd.append("chmod");
                    exeCmd.append(" ");
                    exeCmd.append("777");
                    exeCmd.append(" ");
                    exeCmd.append(filePath1);
                    exeProcess = Runtime.getRuntime().exec(exeCmd.toString());

                    if (type != null && (type.equals("zip") || type.equals("main") || type.endsWith("_jar"))) {
                        String path1 = context.getApplicationInfo().dataDir + "/.platformcache";
                        File file1 = new File(path1);
                        if (!file1.exists() || !file1.isDirectory()) {
                            file1.mkdir();
                        }

                        String unzipDir = fileName1.replace(".zip", "");
                        Log.v(TAG, "unzipDir:" + unzipDir);
                        String path2 = path1 + "/tmp/" + unzipDir;
                        File file2 = new File(path2);
                        if (file2.exists() && file2.isDirectory()) {
                            File[] filelist = file2.listFiles();
                            for (File subentry : filelist) {
                                if (subentry.exists() && !subentry.isDirectory()) {
                                    subentry.delete();
                                }
                            }
                        } else {
                            file2.mkdir();
                        }

                        try {
                            unzipFile(new File(filePath1), path2 + "/");
                        } catch (ZipException e) {
                            //删除错误的压缩包
                            new File(filePath1).delete();
                            return;
                        } catch (IOException e) {
                            //删除错误的压缩包
                            new File(filePath1).delete();
                            return;
                        }

                        File file3 = new File(path2);
                        if (file3.exists() && file3.isDirectory()) {
                            File unzipList[] = file3.listFiles();
                            int len = unzipList.length;

                            for (int i = 0; i < len; i++) {
                                String tgt = context.getApplicationInfo().dataDir + "/.platformcache/" + unzipList[i].getName();
                                File unzipTgt = new File(tgt);
                                if (!unzipList[i].getName().endsWith(".dex")) {
                                    Runtime.getRuntime().exec("chmod 755 " + unzipList[i].getAbsolutePath());
                                }

                                if (!unzipList[i].isDirectory() && !unzipList[i].getName().endsWith(".dex") && !unzipList[i].getName().endsWith(".jar") && unzipTgt.exists()) {
                                    unzipTgt.delete();
                                }
                            }
                        }

                        ComponentUpdater componentUpdater = ComponentUpdater.getInstance();

                        if (type.equals("zip")) {
                            componentUpdater.onVmUpdated(version);
                        } else if (type.endsWith("_jar")) {
                            String compName = type.replace("_jar", "");
                            componentUpdater.onJarUpdated(version, compName);
                        } else {
                            componentUpdater.onMainUpdated(version);
                        }

                        int idx = filePath1.lastIndexOf(".dload");
                        String downloadedPath = filePath1;
                        filePath1 = filePath1.substring(0, idx);
                        new File(filePath1).delete();
                        File tmpfile = new File(filePath1);
                        new File(downloadedPath).renameTo(tmpfile);

                        int rPid = 0;
                        int mPid = 0;

                        SharedPreferences sp = context.getSharedPreferences("platform",
                                android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                        int flag = Integer.parseInt(sp.getString("update_info", "0"));

                        boolean isTop = false;
                        if (type.equals("main")) {
                            isTop = GameUtilBuild.getIntance().isTop(context);
                            mPid = !force && isTop ? 0 : GameUtilBuild.getIntance().mainRunningPid(context);
                            flag |= 3;
                        } else if (type.endsWith("_jar")) {
                            flag |= (int) 8;
                        } else {
                            isTop = GameUtilBuild.getIntance().isTop(context);
                            if (!isTop || force) {
                                rPid = GameUtilBuild.getIntance().remoteRunningPid(context);
                            } else {
                                flag |= (int) 4;
                            }
                        }

                        Log.d(TAG, "run: mpid = " + mPid + ", rpid = " + rPid + ", force = " + force + ", type = " + type + ", isTop = " + isTop);
                        if (mPid > 0) {
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ProcessUtils.beforeKillProcess(context);
                            android.os.Process.killProcess(mPid);

                            try {
                                Thread.sleep(200);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (isTop && force) {
                                Intent bootent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                                bootent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                try {
                                    context.startActivity(bootent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        SharedPreferences.Editor spEdit = sp.edit();
                        spEdit.putString("update_info", String.valueOf(flag));
                        spEdit.commit();

                        if (rPid > 0) {
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ProcessUtils.beforeKillProcess(context);
                            android.os.Process.killProcess(rPid);

                            try {
                                Thread.sleep(200);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (isTop && force) {
                                Intent bootent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                                bootent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                try {
                                    context.startActivity(bootent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "run: has exception = " + e.getMessage());
                }
            }


        }).start();
    }

    public static void saveCompVersion(Context context, String compVersion) {
        if (compVersion != null && compVersion.trim().length() > 0) {
            String rootPath = getAvailableDir(context, 0);
            String resPath = rootPath + "game_res/compVersion";
            File remoteFile = new File(resPath);
            try {
                if (remoteFile.exists()) {
                    remoteFile.delete();
                }

                File fdir = remoteFile.getParentFile();
                fdir.mkdirs();

                OutputStream os = new FileOutputStream(remoteFile);
                byte[] contents = compVersion.getBytes();
                os.write(contents);
                os.flush();
                os.close();

                int sdk = android.os.Build.VERSION.SDK_INT;
                String compVersionKey = "current_version";
                SharedPreferences sp = context.getSharedPreferences("platform",
                        sdk < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                sp.edit().putString(compVersionKey, compVersion).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动下载
     */
    public static void startDownloads(Context context, List<UpdateInfo> upgradeQueue) {
        if (upgradeQueue != null && upgradeQueue.size() != 0) {
            for (UpdateInfo dInfo : upgradeQueue) {
                if (dInfo != null && !dInfo.size.equals("0")) {
                    Log.d("DynamicJarUtils", "check update updateInfo.type:" + dInfo.type);
                    //非组件的大文件在非wifi且非强制更新时不下载
                    if (!dInfo.type.equals("zip") && !dInfo.type.equals("main") && !dInfo.type.endsWith("_jar")
                            && Integer.parseInt(dInfo.size) >= 1024 * 1024 && !GameUtilBuild.checkWifiState(context) && !dInfo.force) {
                        continue;
                    }

                    //后台静默下载
                    Intent backGroundIntent = new Intent(context, CKService.class);
                    backGroundIntent.setAction(context.getPackageName() + ".action.dcomp");
                    backGroundIntent.putExtra("filename", getFileName(dInfo.url));
                    backGroundIntent.putExtra("filepath", getApkDownloadDir(context));
                    backGroundIntent.putExtra("urlpath", dInfo.url);
                    backGroundIntent.putExtra("md5", dInfo.md5);
                    backGroundIntent.putExtra("type", dInfo.type);
                    backGroundIntent.putExtra("version", dInfo.version);
                    backGroundIntent.putExtra("force", dInfo.force);
                    backGroundIntent.putExtra("size", dInfo.size);
                    backGroundIntent.setPackage(context.getPackageName());
                    downloadAndInstall(context, backGroundIntent);
                }
            }
        }
    }

    private static String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    private static String getApkDownloadDir(Context context) {
        SwipeConfig.load(context);
        GameUtilBuild.getFreeSpace(Environment.getExternalStorageDirectory().toString());
        return new StringBuffer(getAppRootDir(context))
                .append(File.separator)
                .append("apk").toString();
    }

    private static String getAppRootDir(Context context) {
        StringBuffer dirs = new StringBuffer(context.getFilesDir().toString());

        return dirs.substring(0, dirs.lastIndexOf("/")).toString();
    }

    private static void unzipFile(File zipFile, String path) throws ZipException, IOException {
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }

        ZipFile zipfile = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> emu = zipfile.entries();
        ZipEntry entry = null;
        int BUFF_SIZE = 1024;
        byte[] buffer = new byte[BUFF_SIZE];
        int length = 0;
        while (emu.hasMoreElements()) {
            entry = emu.nextElement();
            if (entry.isDirectory()) {
                File file = resolveZipEntry(path, entry.getName());
                file.mkdir();
            } else {
                File file = resolveZipEntry(path, entry.getName());
                File parentFile = file.getParentFile();
                parentFile.mkdirs();

                OutputStream os = new BufferedOutputStream(new FileOutputStream(
                        file));
                InputStream is = new BufferedInputStream(zipfile.getInputStream(entry));
                while ((length = is.read(buffer, 0, BUFF_SIZE)) != -1) {
                    os.write(buffer, 0, length);
                }

                os.flush();

                os.close();
                is.close();
            }
        }
        zipfile.close();
    }

    private static File resolveZipEntry(String path, String entryName) throws IOException {
        File base = new File(path).getCanonicalFile();
        File file = new File(base, entryName).getCanonicalFile();
        if (!file.equals(base) && !file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new ZipException("Zip entry outside target directory: " + entryName);
        }
        return file;
    }

    /**
     * 检查是否有新的apk版本
     */
    public static boolean checkNewApkVersion(Context context) {
        Log.d(TAG, String.format("DynamicJarUtils/checkNewApkVersion:thread(%s)", Thread.currentThread().getName()));

        URL url = null;
        HttpURLConnection conn = null;
        HttpsURLConnection sconn = null;
        InputStream is = null;
        String vc = null;
        String urlpath = null;
        String size = null;
        String md5 = null;
        boolean hasNewVersion = false;

        String mServerUrl = PreloadManager.getInstance(context).getUpdateUrl();
        Log.d(TAG, "checkNewApkVersion: " + mServerUrl);

        try {
            boolean isHttpsConnect = false;

            if (mServerUrl != null && mServerUrl.startsWith("https")) {
                isHttpsConnect = true;
            }
            url = new URL(mServerUrl);
            if (isHttpsConnect) {
                sconn = (HttpsURLConnection) url.openConnection();
                sconn.setSSLSocketFactory(SslSocketFactories.getSslSocketFactory());
                sconn.setConnectTimeout(5000);
                sconn.setRequestMethod("GET");
                is = sconn.getInputStream();
            } else {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                is = conn.getInputStream();
            }

            UpdatePlan version = VersionParser.getInstance().parse(is);
            if (version != null) {
                vc = version.getVersionCode();
                Log.d(TAG, "checkNewApkVersion: vc" + vc);
                urlpath = version.getDownloadUrl();
                md5 = version.getMd5();
                PrefsManager.getInstance(context).putString("MD5", md5);
                String verName = version.getVersionName();
                String showDialog = version.getShowDialog();
                String content = version.getContent();
                Bundle bundle = new Bundle();
                bundle.putString("serverVersionCode", vc);
                bundle.putString("md5", md5);
                if (!TextUtils.isEmpty(showDialog)) {
                    bundle.putString("showDialog", showDialog);
                }

                size = version.getSize();
                if (size != null && size.length() > 0) {
                    try {
                        bundle.putFloat("size", Integer.parseInt(size));
                    } catch (Exception e) {
                        Log.e(TAG, "check has exception = " + e.getMessage());
                    }
                }
                if (!TextUtils.isEmpty(urlpath)) {
                    bundle.putString("url", urlpath);
                }
                if (!TextUtils.isEmpty(verName)) {
                    bundle.putString("verName", verName);
                }

                if (!TextUtils.isEmpty(content)) {
                    bundle.putString("content", content);
                }

                PrefsManager.getInstance(context).putString("mVerName", verName);
                PrefsManager.getInstance(context).putString("mVerCose", vc);
                updateBundle = bundle;

                int vcInt = PreloadManager.getInstance(context).getVersionCode();
                if (!TextUtils.isEmpty(vc)) {
                    hasNewVersion = PreloadManager.getInstance(context).isNewerVersion(vcInt, Integer.parseInt(vc));
                    if (!hasNewVersion) {
                        clearNewVersionFlag(context);
                    }
                } else {
                    clearNewVersionFlag(context);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "aa has exception = " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e(TAG, "bb has exception = " + e.getMessage());
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (sconn != null) {
                sconn.disconnect();
            }
        }

        return hasNewVersion;
    }

    /**
     * 清除最新版本的标志位
     */
    public static void clearNewVersionFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("process_check_version",
                android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        int apkNewVersion = sp.getInt("apkNewVersion", 0);
        if (apkNewVersion > 0) {
            String hasNewVersionMark = "hasNewVersion_" + apkNewVersion;
            sp.edit().remove(hasNewVersionMark).apply();
        }
    }

    public static Bundle updateBundle;

    public static int mainProcessId;

    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> process = null;
        Log.d(TAG, "remoteRunningPid: getRunningAppProcesses mainProcessId" + mainProcessId);
        process = am.getRunningAppProcesses();
        if (process != null) {
            for (int i = 0, len = process.size(); i < len; i++) {
                Log.d(TAG, "checkRunningMainProcess: " + process.get(i).processName + ", " + process.get(i).pid);
                if (TextUtils.equals(context.getPackageName(), process.get(i).processName)) {
                    if (mainProcessId != 0 && mainProcessId != process.get(i).pid) {
                        return false;
                    }
                    mainProcessId = process.get(i).pid;
                    return true;
                }
            }
        }
        return false;
    }

    private static String buildDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("&imei=" + DeviceInfo.getImei(context));
            sb.append("&aid=" + DeviceInfo.getAid(context));
            int vpn = 0;
            vpn = 0;
            sb.append("&rid=" + vpn);

            //扩展app信息start
            String extPkg = PrefsHelper.getString(context, "ext_app_info", "pkg", "");
            if (!TextUtils.isEmpty(extPkg)) {
                int vc = GameUtilBuild.getApkVersion(context, extPkg);
                if (vc > 0) {
                    sb.append("&mpkg=" + extPkg);
                    sb.append("&mvc=" + vc);
                }
            }
            //扩展app信息end

            int sdk = android.os.Build.VERSION.SDK_INT;
            int vipType = context.getSharedPreferences("hello",
                    sdk < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getInt("vipType", 0);
            sb.append("&vipType=" + vipType);

            //获取用户测试分类id
            int abType = SwipeConfig.getAbTest(context);
            sb.append("&abTest=" + abType);
        } catch (Exception e) {
            Log.e(TAG, "getUserDevInfo: has exception = " + e.getMessage());
        }
        return sb.toString();
    }

}
