/*
 * Builds the JSON request body for ad-award calls from channel, user, device and local-time
 * fields, and separately splits an already saved server response (preference
 * "gdt_splash"/"server_info") into individual entries in the same "gdt_splash" store. The getters
 * read those entries back with zero or empty defaults, so they only reflect server values after
 * parseAdmobJson has succeeded at least once. isAdAwardAvailable combines three of the stored
 * counters into one yes/no answer.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AdAwardUtil {
    /**
     * 统一拼接AdAward参数的地方
     *
     * @param context context
     * @param type    ad类型
     * @return 参数JSON字符串，失败时返回null
     */
    public static String buildAdParams(Context context, String type) {
        // A JSONException from any put abandons the whole body and the method returns null, so
        // callers must handle a null result.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chid", DualaidApkInfoUser.getApkMainCh(context));
            jsonObject.put("subchid", DualaidApkInfoUser.getApkSubCh(context));
            jsonObject.put("uid", VersionManager.getInstance().getUid());
            // The short, non-daylight display name of the default zone is sent as-is and is also
            // used as a zone ID for clientTime below.
            String gmt = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
            jsonObject.put("gmt", gmt);
            jsonObject.put("aid", DeviceInfo.getAid(context));
            // rid comes from the util package's PrefsHelper singleton, not from the imported
            // common PrefsHelper used in the rest of this class.
            String rid = com.galtenor.kxqp.util.PrefsHelper.getInstance().getUserId(context);

            // The key is left out entirely rather than sent blank when no user id is stored.
            if (!TextUtils.isEmpty(rid)) {
                jsonObject.put("rid", rid);
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // TimeZone.getTimeZone falls back to GMT for an ID it cannot parse, so clientTime is
            // in the display-name zone only when that name is also a valid ID.
            sdf.setTimeZone(TimeZone.getTimeZone(gmt));
            String date = sdf.format(new Date());
            Log.d(TAG, "getParams: date = " + date);
            jsonObject.put("clientTime", date);
            jsonObject.put("type", type);
            jsonObject.put("support", 1);
            Log.d(TAG, "getParams: " + jsonObject.toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析已保存的服务器返回的adAward数据并分项保存
     */
    public static boolean parseAdmobJson(Context context) {
        // A missing or empty saved response returns false without touching any stored field.
        String json = PrefsHelper.getString(context, "gdt_splash", "server_info", "");
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        Log.d(TAG, "parsAdmobJson: serverInfo = " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString yields "" for absent keys, and each empty field below is skipped, so the
            // value saved by an earlier parse stays in place.
            String videoCountsStr = jsonObject.optString("watchedVideoCounts");
            String maxVideosStr = jsonObject.optString("MaxVideos");
            String minVideosStr = jsonObject.optString("MinVideos");
            String rules = jsonObject.optString("rules");
            String pendingDaysStr = jsonObject.optString("pendingDays");
            String vipDaysStr = jsonObject.optString("hasReceviedVIPDays");
            String adBgImg = jsonObject.optString("Background_pic");
            String bannerImg = jsonObject.optString("Max_pic");

            //图片地址不为空时保存下来
            if (!TextUtils.isEmpty(adBgImg)) {
                PrefsHelper.putString(context, "gdt_splash", "ad_bg_img_url", adBgImg);
            }
            if (!TextUtils.isEmpty(bannerImg)) {
                PrefsHelper.putString(context, "gdt_splash", "banner_img_url", bannerImg);
            }

            if (!TextUtils.isEmpty(videoCountsStr)) {
                // Only JSONException is handled here, so numeric fields must be plain decimal
                // integer strings for Integer.parseInt.
                PrefsHelper.putInt(context, "gdt_splash", "video_counts", Integer.parseInt(videoCountsStr));
            }

            if (!TextUtils.isEmpty(maxVideosStr)) {
                PrefsHelper.putInt(context, "gdt_splash", "max_videos", Integer.parseInt(maxVideosStr));
            }

            if (!TextUtils.isEmpty(minVideosStr)) {
                PrefsHelper.putInt(context, "gdt_splash", "min_videos", Integer.parseInt(minVideosStr));
            }

            // Unlike the other fields, rules is written even when empty, so a response without
            // rules clears any rules stored before.
            PrefsHelper.putString(context, "gdt_splash", "rules", rules);

            if (!TextUtils.isEmpty(pendingDaysStr)) {
                PrefsHelper.putInt(context, "gdt_splash", "pending_days", Integer.parseInt(pendingDaysStr));
            }

            if (!TextUtils.isEmpty(vipDaysStr)) {
                PrefsHelper.putInt(context, "gdt_splash", "receved_vip_days", Integer.parseInt(vipDaysStr));
            }

            // True means the JSON parsed; it does not mean every field was present.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getBannerImgUrl(Context context) {
        return PrefsHelper.getString(context, "gdt_splash", "banner_img_url", "");
    }

    public static String getBackgroundImgUrl(Context context) {
        return PrefsHelper.getString(context, "gdt_splash", "ad_bg_img_url", "");
    }

    public static int getVideoCounts(Context context) {
        return PrefsHelper.getInt(context, "gdt_splash", "video_counts", 0);
    }

    public static int getMaxVideos(Context context) {
        return PrefsHelper.getInt(context, "gdt_splash", "max_videos", 0);
    }

    public static int getMinVideos(Context context) {
        return PrefsHelper.getInt(context, "gdt_splash", "min_videos", 0);
    }

    public static String getRules(Context context) {
        return PrefsHelper.getString(context, "gdt_splash", "rules", "");
    }

    public static int getReceivedVipDays(Context context) {
        return PrefsHelper.getInt(context, "gdt_splash", "receved_vip_days", 0);
    }

    public static int getPendingDays(Context context) {
        return PrefsHelper.getInt(context, "gdt_splash", "pending_days", 0);
    }

    /**
     * With max 0 (the default when nothing was parsed) the award is always available; with max 5
     * it is available while count is below 5, so count 5 with pendingDays 0 gives false but
     * pendingDays 2 gives true; a negative max gives false.
     */
    public static boolean isAdAwardAvailable(Context context) {
        int max = AdAwardUtil.getMaxVideos(context);
        int count = AdAwardUtil.getVideoCounts(context);
        int pendingDays = AdAwardUtil.getPendingDays(context);
        boolean canUse = false;

        if (max > 0) {
            if (count == 0 || count < max || pendingDays > 0) {
                canUse = true;
            }
        }

        if (max == 0) {
            canUse = true;
        }
        return canUse;
    }

    private static final String TAG = "AdAwardUtil";
}
