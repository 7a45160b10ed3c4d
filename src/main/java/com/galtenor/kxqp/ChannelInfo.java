package com.galtenor.kxqp;

import android.content.Context;

import com.android.spush.PushMessageManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * App-wide helpers.
 */
public class ChannelInfo {

    private static final ChannelInfo INSTANCE = new ChannelInfo();

    public static ChannelInfo getInstance() {
        return INSTANCE;
    }

    /** The file's MD5 as lower-case hex, or null when it can't be read. */
    public String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** A tap on the notification of push message {@code index}: the message is read. */
    public static void onNotificationClicked(Context context, String type, int index) {
        PushMessageManager.getInstance().setRead(context, index);
    }
}
