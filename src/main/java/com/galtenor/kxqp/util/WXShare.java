package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares text to WeChat through its open SDK, to a chat (FRIENDS) or the moments (FRIENDSCIRCLE).
 * It needs the app's WeChat app id, which this build has none of: then, or without WeChat,
 * getShare gives null and the callers share through the system's share screens.
 */
public class WXShare {

    /** The app id that WeChat gave this app; "" in this build. */
    private static final String appId = "";

    public enum ShareType {FRIENDS, FRIENDSCIRCLE}

    private final IWXAPI api;

    private WXShare(IWXAPI api) {
        this.api = api;
    }

    public static WXShare getShare(Context context) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        if (!api.isWXAppInstalled() || !api.registerApp(appId)) {
            return null;
        }
        return new WXShare(api);
    }

    public boolean shareText(Context context, String text, ShareType type) {
        WXMediaMessage message = new WXMediaMessage(new WXTextObject(text));
        message.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text" + System.currentTimeMillis();
        req.message = message;
        req.scene = type == ShareType.FRIENDSCIRCLE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }
}
