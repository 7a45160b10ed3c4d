package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON text of the common request parameters (channel, app and device), with the account of
 * a request or of the signed-in user; "" when it can't be built. Also signs the user out locally.
 */
public class BaseParamsUtil {

    private static final BaseParamsUtil INSTANCE = new BaseParamsUtil();

    public static BaseParamsUtil getInstance() {
        return INSTANCE;
    }

    private JSONObject common(Context context) throws JSONException {
        ChannelInfo channel = ChannelInfo.getInstance();
        JSONObject o = new JSONObject();
        o.put("chid", channel.getChannelId());
        o.put("subchid", channel.getSubChannelId());
        o.put("pkgName", context.getPackageName());
        o.put("aid", DeviceInfo.getAid(context));
        o.put("andVer", DeviceInfo.getAndroidVersion());
        o.put("sdkVer", DeviceInfo.getSdkVersion());
        o.put("imei", DeviceInfo.getImei(context));
        o.put("model", DeviceInfo.getModel());
        o.put("screen", DeviceInfo.getScreen(context));
        o.put("netType", DeviceInfo.getNetType(context));
        o.put("vercode", DualaidApkInfoUser.getCurrentApkVersion(context));
        return o;
    }

    /** The parameters of a request about {@code account}; {@code type} tells the request's kind. */
    public String buildParams(Context context, String account, int type) {
        try {
            JSONObject o = common(context);
            o.put("userName", account);
            o.put("type", type);
            return o.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** The parameters of a request by the signed-in user kept in {@code userPrefs}. */
    public String getBaseParams(SharedPreferences userPrefs, Context context) {
        try {
            JSONObject o = common(context);
            o.put("rid", userPrefs.getInt(CommonData.USER_ID, 0));
            o.put("userName", userPrefs.getString(CommonData.USER_NAME, ""));
            return o.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Signs out: the login state, password, id, VIP state and profile go; the account name stays
     * to prefill.
     */
    public void clearUserInfo(SharedPreferences userPrefs, Context context) {
        userPrefs.edit().putBoolean(CommonData.USER_STATUS, false).remove(CommonData.USER_PWD)
                .remove(CommonData.USER_ID).remove(CommonData.USER_VIP).remove(CommonData.USER_SUPER_VIP)
                .remove(CommonData.USER_NICKNAME).remove(CommonData.USER_SEX).remove(CommonData.USER_BIRTHDAY)
                .remove(CommonData.USER_PROVINCE).remove(CommonData.USER_CITY).remove(CommonData.USER_JOB)
                .remove(CommonData.USER_PHONENUMBER).remove(CommonData.USER_EMAIL).apply();
    }

    /** A login token made from the account, its password and the login type. */
    public String getToken(Context context, String name, String pwd, int type) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((name + ":" + pwd + ":" + type).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    /** Signs the account in locally: its name, password and token, and the login state. */
    public void saveLoginInfo(Context context, String token, String name, String pwd) {
        context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE).edit().putString(CommonData.USER_NAME, name)
                .putString(CommonData.USER_PWD, pwd).putString("USER_TOKEN", token).putBoolean(CommonData.USER_STATUS, true).commit();
    }
}
