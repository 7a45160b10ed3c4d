package com.galtenor.kxqp.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.pay.share.ShareInfo;
import com.galtenor.kxqp.pay.share.ShareManager;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpClient;
import com.galtenor.kxqp.util.PrefsHelper;

import org.json.JSONObject;

/**
 * Fetches the signed-in user's share info (SHARE_URL, type "1"), reads the server's answer and
 * keeps it in prefs "alipay" under the keys that ShareForPay and the user centre read, each
 * suffixed with the user id.
 */
public class ShareClientUtil {

    public static void fetchToServerForShareInfo(Context context, HttpClient.HttpCallback callback) {
        String body = ShareManager.getInstance().createQuery(context, "1").buildRequest("1");
        HttpClient.getInstance().post(CommonData.SHARE_URL, AesUtil.encrypt(body, ShareManager.getInstance().getKey()), callback);
    }

    /**
     * The share info in the answer {sharepay: "{code, snum, sign, time, remaining, couponNum,
     * version, ...}", shareContent}; an empty one when the answer holds none.
     */
    public static ShareInfo getShareInfo(String result) {
        ShareInfo info = new ShareInfo();
        try {
            JSONObject answer = new JSONObject(result);
            JSONObject share = new JSONObject(answer.optString("sharepay", "{}"));
            info.setShareCode(share.optString("code", null));
            info.setShareNum(share.optString("snum", null));
            info.setSign(share.optInt("sign", 0));
            info.setTime(share.optInt("time", 0));
            info.setUpdate(share.optInt("update", 0));
            info.setShareMsg(share.optString("msg", null));
            info.setRemaining(share.optInt("remaining", 0));
            info.setCouponNum(share.optInt("couponNum", 0));
            info.setVersion(share.optInt("version", 0));
            info.setShareContent(answer.optString("shareContent", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /** Keeps the user's code, share count, time, sign and share text; nothing without a code. */
    public static void saveData(Context context, ShareInfo info) {
        if (info == null || info.getShareCode() == null) {
            return;
        }
        String user = PrefsHelper.getInstance().getUserId(context);
        int shareNum = 0;
        try {
            shareNum = Integer.parseInt(info.getShareNum());
        } catch (Exception e) {
            // no count given
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("alipay", Context.MODE_MULTI_PROCESS).edit();
        editor.putString("share_code" + user, info.getShareCode()).putInt("share_num" + user, shareNum)
                .putInt("share_time" + user, info.getTime()).putInt("share_sign" + user, info.getSign());
        if (info.getShareContent() != null) {
            editor.putString("share_content" + user, info.getShareContent());
        }
        editor.commit();
    }
}
