package com.galtenor.kxqp.util.channel;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** The transport encoding of text fields in requests: UTF-8 in Base64, so that the JSON stays ASCII. */
public class StringCodec {

    public static String encode(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
