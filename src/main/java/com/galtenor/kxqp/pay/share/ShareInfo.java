/*
 * Carries the data of one invite-code exchange: the device, build and channel values that go out
 * in a request, and the values filled from a server reply, such as the share code, the status
 * message and the share flag. buildRequest turns the outgoing values into a JSON string with short
 * keys and adds this app's package name and an encoded app name. The other members only store and
 * return values. Fields such as isShare, sign, time, vip, remaining and couponNum appear in
 * toString but are never written into the request.
 */
package com.galtenor.kxqp.pay.share;

import android.text.TextUtils;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.channel.StringCodec;

import org.json.JSONObject;

public class ShareInfo {
    private String shareCode;
    private String shareNum;
    private String otherCode;       // 他人邀请码
    /**
     * Set from the reply's isin field; it stays false when that field is empty.
     */
    private boolean isShare = false;

    /**
     * Device and build values copied into the request by buildRequest; imei goes out under the key
     * im and androidId under aid.
     */
    private String androidId;
    private String imei;
    private String uid;
    private String versionCode;
    private String versionName;
    private String compVersion;
    private String mainVersion;
    private String chid;
    private String subChid;
    private String otaVersion;
    private String shareContent;

    /**
     * Holds the reply's msg text, which ShareForRegister reads as a numeric status.
     */
    private String shareMsg;

    /**
     * Sent under the key type; the argument of buildRequest never replaces it.
     */
    private String type;
    private int sign = 0;
    private int time;

    /**
     * The reply-side numbers below are only stored and returned, and none of them is sent in the
     * request.
     */
    private int update;
    private String rid;
    private int vip;
    private int remaining;
    private int couponNum;
    private int version;

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }
    public void setShare(boolean share) {
        isShare = share;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setShareMsg(String shareMsg) {
        this.shareMsg = shareMsg;
    }

    public String getRid() {
        return rid;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setOtaVersion(String otaVersion) {
        this.otaVersion = otaVersion;
    }

    public String getShareMsg() {
        return shareMsg;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getOtaVersion() {
        return otaVersion;
    }

    public void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }

    public void setShareNum(String shareNum) {
        this.shareNum = shareNum;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setVersion(int version) {

        this.version = version;
    }

    public void setOtherCode(String otherCode) {
        this.otherCode = otherCode;
    }

    public String getShareNum() {
        return shareNum;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getOtherCode() {
        return otherCode;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImei() {
        return imei;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getUid() {
        return uid;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setCompVersion(String compVersion) {
        this.compVersion = compVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public String getCompVersion() {
        return compVersion;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public void setSubChid(String subChid) {
        this.subChid = subChid;
    }

    public String getChid() {
        return chid;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getSubChid() {
        return subChid;
    }

    public String buildRequest(String type) {
        String result = null;
        // A null or empty type returns null without building anything; any other value only allows
        // the build and is not itself sent.
        if (!TextUtils.isEmpty(type)) {
            try {
                JSONObject jo = new JSONObject();
                // Android's JSONObject.put removes a key whose value is null, so fields that were
                // never set are left out of the output instead of being sent as null.
                jo.put("otaver", getOtaVersion()).put("vc", getVersionCode())
                        .put("vn", getVersionName()).put("compver", getCompVersion())
                        .put("mainver", getMainVersion())
                        .put("chid", getChid()).put("subchid", getSubChid())
                        .put("uid", getUid()).put("im", getImei())
                        .put("aid", getAndroidId())
                        .put("code", getShareCode()).put("ocode", getOtherCode())
                        .put("type", getType())
                        .put("rid", getRid()).put("pkg", SwipeConfig.getContext().getPackageName())
                        .put("appName", StringCodec.encode(ResourceUtil2.getString
                                (SwipeConfig.getContext(), R.string.app_name)));
                result = jo.toString();
            } catch (Exception e) {
                // Any failure is printed, and the method returns null.
                e.printStackTrace();
            }
        }
        return result;
    }

    public int getRemaining() {
        return remaining;
    }

    public int getCouponNum() {
        return couponNum;
    }


    @Override
    public String toString() {
        // Lists every field, including the device identifiers, in declaration order.
        return "ShareInfo{" +
                "shareCode='" + shareCode + '\'' +
                ", shareNum='" + shareNum + '\'' +
                ", otherCode='" + otherCode + '\'' +
                ", isShare=" + isShare +
                ", androidId='" + androidId + '\'' +
                ", imei='" + imei + '\'' +
                ", uid='" + uid + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", versionName='" + versionName + '\'' +
                ", compVersion='" + compVersion + '\'' +
                ", mainversion='" + mainVersion + '\'' +
                ", chid='" + chid + '\'' +
                ", subChid='" + subChid + '\'' +
                ", OTAVersion='" + otaVersion + '\'' +
                ", shareContent='" + shareContent + '\'' +
                ", shareMsg='" + shareMsg + '\'' +
                ", type='" + type + '\'' +
                ", sign=" + sign +
                ", time=" + time +
                ", update=" + update +
                ", rid='" + rid + '\'' +
                ", vip=" + vip +
                ", remaining=" + remaining +
                ", couponNum=" + couponNum +
                ", version=" + version +
                '}';
    }

    public int getVersion() {
        return version;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getType() {
        return type;
    }
}
