/*
 * Resolves an app icon bitmap through layered fallbacks: the bitmap already on the app info, a
 * shared BitmapCache keyed by icon path, the icon file or IconLoader, the installed package or the
 * APK archive at its path, and finally the bundled default icon. showEditingToast checks shared
 * edit-state flags and optionally shows a toast giving the reason an action is blocked;
 * checkEditing is the form that always shows it.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.EditState;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.BitmapCache;
import com.galtenor.kxqp.swipe.icon.IconLoader;
import com.galtenor.kxqp.ui.ToastUtil;

import java.io.File;

public class StoreUtil {

    public static Bitmap getAppIcon(GaltenorAppInfo appInfo, Context context) {
        if (context == null || appInfo == null) {
            return null;
        }
        Bitmap result = appInfo.getAppIcon();
        // The cache is only read and filled when the app info carries no bitmap of its own.
        if (result == null) {
            Bitmap cache = BitmapCache.getInstance(context).get(appInfo.getIconPath());
            if (cache != null) {
                return cache;
            }
            String iconPath = appInfo.getIconPath();
            result = loadAppIcon(iconPath, appInfo.getAppPackageName(), appInfo.getPath(), context);
            // Whatever loadAppIcon returns is cached, including the default icon, so later calls
            // for the same path do not retry loading.
            BitmapCache.getInstance(context).put(iconPath, result);
        }

        return result;
    }

    /**
     * @param iconPath       图片路径
     * @param appPackageName 包名
     * @param path           apk绝对路径
     * @param context        context
     * @return bitmap
     */
    public static Bitmap loadAppIcon(String iconPath, String appPackageName, String path, Context context) {

        try {
            // An empty path skips to the package lookup; the thrown NullPointerExceptions below
            // only route a failed load into the catch so that lookup is tried next.
            if (!TextUtils.isEmpty(iconPath)) {
                File iconFile = new File(iconPath);
                Bitmap drawable = null;
                if (!iconFile.exists()) {
                    //icon文件不存在，通过IconLoader加载
                    drawable = IconLoader.getBitmap(context, iconPath);
                    if (drawable != null) {
                        return drawable;
                    } else {
                        throw new NullPointerException();
                    }
                } else {
                    Log.d(TAG, "ZMKJTEST getAppIcon iconPath exits " + iconPath);

                    drawable = BitmapFactory.decodeFile(iconPath);
                    if (drawable != null) {
                        return drawable;
                    } else {
                        throw new NullPointerException();
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "getAppIcon exception: " + e.getMessage());
        }


        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packInfo = null;
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which falls back to the archive at path.
            try {
                // A package that is not installed throws NameNotFoundException, which leads to
                // reading the archive at path instead.
                packInfo = pm.getPackageInfo(appPackageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                packInfo = null;
            }
            if (packInfo == null) {
                packInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                // getPackageArchiveInfo can return null for an unreadable archive; the dereference
                // then throws into the catch and the default icon is returned. Setting both source
                // dirs lets loadIcon read resources from the archive file.
                packInfo.applicationInfo.sourceDir = path;
                packInfo.applicationInfo.publicSourceDir = path;
            }
            Bitmap icon = ChannelInfo.drawableToBitmap(packInfo.applicationInfo.loadIcon(pm));
            if (icon != null) {
                return icon;
            } else {
                throw new NullPointerException();
            }
        } catch (Exception e) {
            Log.e(TAG, "getAppIcon: " + e);
            // Last fallback for every failure in the package stage.
            return BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.default_icon);
        }
    }


    public static boolean checkEditing(Context context) {
        // Same check with the toast always shown.
        return showEditingToast(context, true);
    }

    public static boolean showEditingToast(Context context, boolean showToast) {
        // A null context counts as not blocked.
        if (context == null) {
            return false;
        }

        int msgId = 0;
        // Checked in priority order: editing or the animation first, then a selected edit
        // position, then selecting-to-add; only the first matching message is used.
        if (EditState.isEditing || PlatSdk.advAnimationRunning){
            msgId = R.string.toast_adv_animation;
        }
        else if (EditState.editPosition != android.widget.AdapterView.INVALID_POSITION) {
            msgId = R.string.toast_editting;
        } else if (EditState.isSelectingToAdd) {
            msgId = R.string.toast_select_to_add;
        }

        // The return value reports whether any state blocks the action; showToast only decides
        // whether the toast appears.
        if (msgId > 0) {
            if (showToast) {
                ToastUtil.show(context, msgId);
            }
            return true;
        }

        return false;
    }

    private static final String TAG = "StoreUtil";
}
