package com.galtenor.kxqp.bean;

import com.android.spush.PushTypes;
import com.android.spush.bean.PushMessage;

/**
 * A message of the official type: it also says which kind of account it leads to (1: a WeChat
 * official account) and how its page opens (1: in the browser).
 */
public class OfficialPushMessage extends PushMessage {

    public OfficialPushMessage(PushMessage message) {
        super(message);
    }

    /** The message as its type reads it. */
    public static PushMessage of(PushMessage message) {
        return PushTypes.TYPE_OFFICIAL.equals(message.getType()) ? new OfficialPushMessage(message) : message;
    }

    public int getAccountType() {
        return json.optInt("accountType");
    }

    public int getOpenType() {
        return json.optInt("openType");
    }
}
