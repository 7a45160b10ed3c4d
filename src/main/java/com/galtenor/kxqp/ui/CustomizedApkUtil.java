/*
 * Handles one app package whose name and download URL are read from the "firstStart" preferences.
 * It can turn that package, whether installed or not, into an AppInfo record and insert it at the
 * head of a list when the downloaded-app list lacks it. It can also show a confirmation dialog
 * whose right button starts the download through an AppInstaller. The dialog text and whether a
 * tap outside closes it depend on whether the device is on a mobile network. A confirmed download
 * sets the static flags AppInstaller.customApkDownload and customApkHandled.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.AppInfo;
import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.AppInstaller;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;
import com.galtenor.kxqp.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomizedApkUtil {

    private static final String TAG = "CustomizedApkUtil";
    // 定制程序下载是否已触发
    public static boolean customApkHandled = false;

    /**
     * When the package is not installed, the lookup throws and is caught, leaving an empty name,
     * empty versionName, versionCode 0 and a null icon in the record.
     */
    public static AppInfo buildAppInfo(Context context, String packageName) {

        AppInfo appInfo = null;

        String appName = "";
        String versionName = "";
        int versionCode = 0;
        PackageManager pManager = context.getPackageManager();
        Drawable drawable = null;
        try {
            // The ApplicationInfo lookup comes first because its failure skips every assignment
            // below, keeping all the defaults together.
            ApplicationInfo applicationInfo = pManager.getApplicationInfo(packageName, 0);
            PackageInfo packinfo = pManager.getPackageInfo(applicationInfo.packageName, 0);
            //包名
            packageName = packinfo.packageName;
            versionName = packinfo.versionName;
            versionCode = packinfo.versionCode;

            //应用名
            appName = applicationInfo.loadLabel(pManager).toString();

            drawable = packinfo.applicationInfo.loadIcon(pManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int dowload = 5;
        int isSelect = 1;
        int channel = 0;
        int isGoogle = 1;
        // The record id is the hash of name plus package; for an uninstalled package the name is
        // "", so the id is just the hash of the package name.
        String tempPackageName = appName + packageName;
        VersionManager versionManager = VersionManager.getInstance();
        // The VersionManager singleton is initialised with the context here because
        // getAccelVersion is called on it below.
        versionManager.init(context);
        appInfo = new AppInfo(tempPackageName.hashCode() + "", versionName, "0", appName, packageName, dowload, isSelect, 0, 1);
        appInfo.gpVersionCode = versionCode + "";
        appInfo.icon = drawable;
        appInfo.gpState = isGoogle;
        appInfo.accelVersion = versionManager.getAccelVersion(appInfo);
        appInfo.charge = channel;

        appInfo.iconUrl = "";
        appInfo.category = 0;
        appInfo.sortIndex = 0;
        appInfo.vip = false;
        appInfo.sizeText = "0";
        appInfo.size = 0L;
        appInfo.state = 1;
        appInfo.type = "1";
        appInfo.md5 = "";
        appInfo.downloadUrl = "";
        appInfo.progress = 0;
        appInfo.updateAvailable = false;
        appInfo.description = "";
        appInfo.extra = "";
        appInfo.tag = null;

        // The system category is kept only when the package has a launcher intent. Otherwise it
        // stays 0.
        int category = ChannelInfo.getInstance().getCategory(packageName);
        //判断是否是启动类
        try {
            // A package with no launcher activity gets a null intent and keeps category 0; a
            // failing lookup also leaves 0.
            Intent tempIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (tempIntent != null) {
                appInfo.category = category;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    public static void loadAppIcon(Context context, ImageView iconView, String packageName) {
        GlideUtil.setRoundUseAppIcon(context, packageName, iconView);
    }

    public static void showCustomizedApkDialog(Context context, String pkgName, AppInstaller appInstaller) {
        // An empty stored package name means no package is configured, and then no dialog is shown
        // at all.
        final String customizedApk = PrefsHelper.getString(context, "firstStart", "customized_apk_pkg", "");
        if (!TextUtils.isEmpty(customizedApk)) {
            // When not on a mobile network, a plain confirmation is shown; on a mobile network, a
            // warning before download is shown instead.
            boolean useInternana = DeviceInfo.isMobileNetwork(context);
            if (!useInternana) {
                final CharSequence dialogTitle = context.getString(R.string.down_multi_title);
                final CharSequence dialogContent = context.getString(R.string.uninstall);
                boolean dialogHideBtnLeft = false;
                final String dialogBtnLeftStr = context.getString(R.string.dialog_cancel);
                final String dialogBtnRightStr = context.getString(R.string.dialog_sure);
                Dialog dialog = new CustomNoticeDialogUtil.NoticeDialogBuilder()
                        .setTitle(dialogTitle)
                        .setContent(dialogContent)
                        .setHideLeftButton(dialogHideBtnLeft)
                        .setLeftButtonText(dialogBtnLeftStr)
                        .setRightButtonText(dialogBtnRightStr)
                        .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                // The download starts only when the caller's pkgName is the
                                // configured package and it is not installed yet; otherwise
                                // confirming just closes the dialog.
                                if (TextUtils.equals(customizedApk, pkgName)
                                    && !ChannelInfo.isInstalled(context, customizedApk)) {
                                    String customizedApkUrl = PrefsHelper.getString(context, "firstStart", "customized_apk_url", "");
                                    // The static flag is set before download() is called, so any
                                    // code reading it during the download already sees true.
                                    AppInstaller.customApkDownload = true;
                                    appInstaller.download(context, customizedApkUrl);
                                    customApkHandled = true;
                                }
                            }
                        }).show(context);
                // A dialog that show(context) left showing is closed here. It is shown again with
                // outside taps disabled only if the context is a live Activity, so with any other
                // context it stays closed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            } else {
                final CharSequence dialogContent = context.getString(R.string.new_no_wifi_ad_download);
                final String dialogBtnLeftStr = context.getString(R.string.custom_dialog_btn_cancel);
                final String dialogBtnRightStr = context.getString(R.string.go_on);
                Dialog dialog = new CustomNoticeDialogUtil.NoticeDialogBuilder()
                        .setContent(dialogContent)
                        .setLeftButtonText(dialogBtnLeftStr)
                        .setRightButtonText(dialogBtnRightStr)
                        .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                // Same rule as the other dialog: the download happens only for the
                                // configured, not yet installed package.
                                if (TextUtils.equals(customizedApk, pkgName)
                                    && !ChannelInfo.isInstalled(context, customizedApk)) {
                                    String customizedApkUrl = PrefsHelper.getString(context, "firstStart", "customized_apk_url", "");
                                    AppInstaller.customApkDownload = true;
                                    appInstaller.download(context, customizedApkUrl);
                                    customApkHandled = true;
                                }
                            }
                        }).show(context);
                // Here the dialog is only shown if show(context) did not already show it, and a
                // tap outside the window closes it.
                if (dialog != null && !dialog.isShowing()) {
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
        }
    }

    /**
     * return：true - 当前已添加； false - 当前未添加
     * addedList：出参，当未添加到列表时，添加到列表头部
     * */
    public static boolean checkCustomAppAdded(Context context, @NonNull ArrayList<GaltenorAppInfo> appList, List<AppInfo> addedList) {
        // Only appList is searched, so calling this twice with the same addedList inserts the
        // record twice. An empty appList always returns false and inserts it.
        boolean addedState = false;

        // Without a configured package, nothing is built or added and false is returned.
        final String customizedApk = PrefsHelper.getString(context, "firstStart", "customized_apk_pkg", "");
        Log.d(TAG, "checkCustomAppAdded: customizedApk=" + customizedApk);
        if (!TextUtils.isEmpty(customizedApk)) {
            // 构建AppInfo
            AppInfo appInfo = buildAppInfo(context, customizedApk);
            // 判断当前列表里面是否有这个 customizedApk
            for (GaltenorAppInfo galtenorAppInfo : appList) {
                if (TextUtils.equals(galtenorAppInfo.getAppPackageName(), customizedApk)) {
                    addedState = true;
                    break;
                }
            }

            if (!addedState) {
                if (appInfo != null && addedList != null) {
                    // Index 0 puts the record first in addedList, ahead of any existing entries.
                    addedList.add(0, appInfo);
                }
            }
        }

        return addedState;
    }

    /**
     * return:
     *      true - 已经在列表中了
     *      false - 暂时不在列表中
     * */
    public static boolean addCustomAppToList(Context context, List<AppInfo> addedList) {
        // 获取下载的程序列表
        ArrayList<GaltenorAppInfo> downLoadApps = InitialData.getInstance(context).getMDownloadedAppList(-1, 0);

        // 判断是否包含了指定的apk，未包含则自动添加
        return checkCustomAppAdded(context, downLoadApps, addedList);
    }
}
