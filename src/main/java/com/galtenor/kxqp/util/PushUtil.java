package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.info.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** Reports the device's push identity to the server for the signed-in account. */
public class PushUtil {

    public interface PushCallback {
        void onSuccess(String data);
    }

    /** The device's push identity as JSON text. */
    public static String getPushInfo(Context context) {
        try {
            return new JSONObject().put("aid", DeviceInfo.getAid(context)).put("pkgName", context.getPackageName()).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** Posts the identity to {@link CommonData#PUSH_ID_REPORT_URL}; the callback gets the reply. */
    public static void register(Context context, String pushInfo, final PushCallback callback) {
        HttpClient.getInstance().post(CommonData.PUSH_ID_REPORT_URL, AesUtil.encrypt(pushInfo), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailed(String info) {
                LogUtil.debug("PushUtil", "register failed: " + info);
            }
        });
    }
}
