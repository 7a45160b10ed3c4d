package com.galtenor.kxqp.push.handler;

import android.text.TextUtils;

import com.android.spush.bean.PushMessage;

/**
 * Handles the messages of one type; handlers are chained with {@link #append}, and a message goes
 * down the chain to the handler of its type.
 */
public abstract class PushMessageHandler {

    private final String type;
    private PushMessageHandler next;

    public PushMessageHandler(String type) {
        this.type = type;
    }

    public abstract void handle(PushMessage pushMessage);

    /** Puts {@code handler} after this one and returns it, so that appends chain. */
    public PushMessageHandler append(PushMessageHandler handler) {
        next = handler;
        return handler;
    }

    /** Hands the message to the handler of its type; false when the chain has none. */
    public boolean dispatch(PushMessage message) {
        if (TextUtils.equals(type, message.getType())) {
            handle(message);
            return true;
        }
        return next != null && next.dispatch(message);
    }
}
