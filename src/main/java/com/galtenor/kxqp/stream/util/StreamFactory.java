package com.galtenor.kxqp.stream.util;

import android.content.Context;

import com.feed.FeedSdk;

/**
 * The feed SDK that serves a channel type (4: the video feed); null when there is none.
 */
public class StreamFactory {

    public static FeedSdk getStreamAd(Context context, int type) {
        return FeedSdk.get(type);
    }
}
