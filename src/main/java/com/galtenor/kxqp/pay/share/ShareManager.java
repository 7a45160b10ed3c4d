package com.galtenor.kxqp.pay.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.PrefsHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Invites and rewards: the requests to the share server (who asks, from which device and build),
 * their AES key, and the signed-in user's share code and text as ShareClientUtil saved them
 * (prefs "alipay", keys suffixed with the user id).
 */
public class ShareManager {

    private static final ShareManager INSTANCE = new ShareManager();

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    /** The settings' switches of the news feed: the feed is part of this build. */
    public boolean isStreamAdVisible(Context context) {
        return true;
    }

    public boolean hasImei(Context context) {
        return !TextUtils.isEmpty(DeviceInfo.getImei(context));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("alipay", Context.MODE_MULTI_PROCESS);
    }

    /** The signed-in user's own 6-character code; "" before the server gave one. */
    public String getShareCode(Context context) {
        return prefs(context).getString("share_code" + PrefsHelper.getInstance().getUserId(context), "");
    }

    /** The share text that the server gave, "" when the app's own text is to be used. */
    public String getShareContent(Context context) {
        return prefs(context).getString("share_content" + PrefsHelper.getInstance().getUserId(context), "");
    }

    /** A request of {@code type} by the signed-in user: 1 share info, 3 claim a coupon. */
    public ShareInfo createQuery(Context context, String type) {
        ShareInfo info = new ShareInfo();
        info.setType(type);
        info.setRid(PrefsHelper.getInstance().getUserId(context));
        info.setUid(PrefsHelper.getInstance().getUserId(context));
        info.setShareCode(getShareCode(context));
        info.setAndroidId(DeviceInfo.getAid(context));
        info.setImei(DeviceInfo.getImei(context));
        info.setVersionCode(String.valueOf(DualaidApkInfoUser.getCurrentApkVersion(context)));
        info.setVersionName(DualaidApkInfoUser.getApkVersionName(context));
        info.setCompVersion(String.valueOf(DualaidApkInfoUser.getCompVersion(context)));
        info.setMainVersion(String.valueOf(DualaidApkInfoUser.getMainVersion(context)));
        info.setOtaVersion(String.valueOf(DualaidApkInfoUser.getOtaVersion(context)));
        info.setChid(String.valueOf(ChannelInfo.getInstance().getChannelId()));
        info.setSubChid(String.valueOf(ChannelInfo.getInstance().getSubChannelId()));
        return info;
    }

    /** A request that submits another user's code {@code otherCode}. */
    public ShareInfo createSubmitQuery(Context context, String otherCode, String type) {
        ShareInfo info = createQuery(context, type);
        info.setOtherCode(otherCode);
        return info;
    }

    /** The AES key of the share requests. */
    public String getKey() {
        return CommonData.AESKey;
    }

    /** A POST connection to {@code url} that takes a request body. */
    public HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        return connection;
    }
}
