/*
 * Classifies the device by a normalized "brand_model" string against two fixed lists. It also
 * looks up, in a built-in JSON table, the package and activity of a launcher screen for shortcut
 * permissions. getDeviceType reports list membership, getPermissionConfig turns a key into a
 * PermissionInfo with a fallback to the brand, and isActivityExist checks whether a given activity
 * resolves on this device.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.bean.PermissionInfo;
import com.galtenor.kxqp.info.DeviceInfo;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutPermissionConfig {
    /**
     * Entries are normalized "brand_model" strings: lower case with spaces removed, matching what
     * getDeviceType produces.
     */
    public static final String[] ignoredDevices = new String[]{
            "vivo_vivox5max+"
            ,"oppo_a31c"
    };
    public static final String[] shortcutPermissionDevices = new String[]{
             "vivo_vivox3f"
            ,"oppo_oppor7"
            ,"oppo_oppor9"
            ,"smartisan_od103"
    };

    /**
     * Entries are named "<key>_permissionPkgName" and "<key>_permissionActivity", where key is a
     * normalized device string or a bare brand used as the fallback.
     */
    private  static  String permissionConfigJson= "{\n" +
            "    \"oppo_oppor11_permissionActivity\": \"com.oppo.launcher.shortcut.ShortcutSettingsActivity\",\n" +
            "    \"oppo_oppor11_permissionPkgName\": \"com.oppo.launcher\",\n" +
            "    \"vivo_vivox7_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
            "    \"vivo_vivox7_permissionPkgName\": \"com.bbk.launcher2\",\n" +
            "    \"vivo_vivox9s_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
            "    \"vivo_vivox9s_permissionPkgName\": \"com.bbk.launcher2\",\n" +
            "    \"vivo_vivox9_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
            "    \"vivo_vivox9_permissionPkgName\": \"com.bbk.launcher2\",\n" +
            "    \"vivo_vivoy51a_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
            "    \"vivo_vivoy51a_permissionPkgName\": \"com.bbk.launcher2\",\n" +
            "    \"vivo_vivox21a_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
            "    \"vivo_vivox21a_permissionPkgName\": \"com.bbk.launcher2\",\n" +
            "    \"oppo_permissionActivity\": \"com.oppo.launcher.shortcut.ShortcutSettingsActivity\",\n" +
            "    \"oppo_permissionPkgName\": \"com.oppo.launcher\"\n" +
            "}";
    private static String pkgNameKey = "permissionPkgName";
    private static String activityKey = "permissionActivity";

    /**
     * 根据"品牌_型号"判断设备类型
     * @return 0-属于ignoredDevices,1-属于shortcutPermissionDevices,-1-其他
     */
    public static int getDeviceType() {
        int ret = -1;
        List ignoreList = Arrays.asList(ignoredDevices);
        List pkgNameList = Arrays.asList(shortcutPermissionDevices);
        ChannelInfo.init();
        String product = DeviceInfo.getBrand() + "_" + DeviceInfo.getModel();
        // Example: brand "Abc" and model "X 9" give "abc_x9". The ignore list is checked first, so
        // a string in both lists returns 0.
        product = product.toString().trim().toLowerCase().replace(" ", "");
        if(ignoreList.contains(product)) {
            ret =  0;
        } else if (pkgNameList.contains(product)) {
            ret =  1;
        }
        return ret;
    }

    public static PermissionInfo getPermissionConfig(String key) {
        if (TextUtils.isEmpty(key)){
            return null;
        }
        // The presence test is a plain substring search over the whole JSON text, not a name
        // lookup. When it fails, the lowercased brand is tried instead, and null is returned if
        // that is absent too.
        if(!permissionConfigJson.contains(key)){
            key = DeviceInfo.getBrand().toLowerCase();
            if(!permissionConfigJson.contains(key)){
                return null;
            }
        }
        try {
            JSONObject jsonObject = new JSONObject(permissionConfigJson);
            // optString returns an empty string for a missing name, so a missing half leaves that
            // field unset while the key is still recorded.
            String pkgName = jsonObject.optString(key + "_" + pkgNameKey);
            String activityName = jsonObject.optString(key + "_" + activityKey);
            PermissionInfo permissionInfo = new PermissionInfo();
            if (!TextUtils.isEmpty(pkgName)) {
                permissionInfo.setPackageName(pkgName);
            }
            if (!TextUtils.isEmpty(activityName)) {
                permissionInfo.setActivityName(activityName);
            }
            permissionInfo.setKey(key);
            return permissionInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isActivityExist(Context context, String pkgName, String className) {
        Context appContext = context.getApplicationContext();
        PackageManager pkgManager = appContext.getPackageManager();
        try {
            Intent intent = new Intent();
            intent.setClassName(pkgName, className);
            // Resolves the explicit component with the package manager. A null result means the
            // package or activity cannot be resolved, and any exception also leads to false.
            ActivityInfo resolveinfo = intent.resolveActivityInfo(pkgManager, intent.getFlags());
            if (resolveinfo == null) {
                return false;
            }
            Log.v("PhoneUtil", "isExitstActivityInPkg:exist " + className);
            return true;
        } catch (Exception e) {
            Log.e("PhoneUtil", "exception = " + e.getMessage());
        }
        return false;
    }
}
