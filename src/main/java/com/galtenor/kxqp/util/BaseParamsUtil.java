package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

import java.math.BigInteger;
import java.security.MessageDigest;

/** The signed-in user's login token (only what the data move calls, for now). */
public class BaseParamsUtil {
    private static final BaseParamsUtil INSTANCE = new BaseParamsUtil();

    public static BaseParamsUtil getInstance() {
        return INSTANCE;
    }

    /** A token made from the account, its password and the login type. */
    public String getToken(Context context, String name, String pwd, int type) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((name + ":" + pwd + ":" + type).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    public void saveLoginInfo(Context context, String token, String name, String pwd) {
        PrefsHelper.putString(context, CommonData.USER_INFO, CommonData.USER_NAME, name, true);
        PrefsHelper.putString(context, CommonData.USER_INFO, CommonData.USER_PWD, pwd, true);
        PrefsHelper.putString(context, CommonData.USER_INFO, "USER_TOKEN", token, true);
    }
}
