package com.android.spush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.spush.bean.PushMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push SDK's message manager. It polls the app's push server (the URL the app
 * starts it with) for the messages it holds, keeps them on the device with their read state, and
 * hands each new one to the app's receiver as the SDK's own connection would. Deleted messages
 * stay deleted on this device.
 */
public class PushMessageManager {

    private static final String TAG = "spush";
    private static final String PREFS = "spush_messages";
    static final long POLL_INTERVAL = 60 * 1000;
    private static final PushMessageManager INSTANCE = new PushMessageManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile String serverUrl;
    private MessageReceiver receiver;

    public interface MessageCallback {
        void onMessages(List<PushMessage> list);
    }

    /** The app's side of the connection: gets each message that arrives while it runs. */
    public interface MessageReceiver {
        void onMessageArrived(Context context, PushMessage message);
    }

    public static PushMessageManager getInstance() {
        return INSTANCE;
    }

    /** Connects to the push server: fetches now and then every minute while the process runs. */
    public void start(final Context context, String url, MessageReceiver messageReceiver) {
        final Context appContext = context.getApplicationContext();
        serverUrl = url;
        receiver = messageReceiver;
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                fetch(appContext, true, null);
                handler.postDelayed(this, POLL_INTERVAL);
            }
        });
    }

    /** The messages on this device, newest first, after a fetch when the SDK is connected. */
    public void queryMessages(Context context, MessageCallback callback) {
        fetch(context.getApplicationContext(), false, callback);
    }

    public void delete(Context context, int id) {
        SharedPreferences prefs = prefs(context);
        try {
            JSONArray kept = new JSONArray();
            JSONArray all = new JSONArray(prefs.getString("list", "[]"));
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optInt("id") != id) {
                    kept.put(all.getJSONObject(i));
                }
            }
            JSONArray deleted = new JSONArray(prefs.getString("deleted", "[]")).put(id);
            prefs.edit().putString("list", kept.toString()).putString("deleted", deleted.toString()).apply();
        } catch (Exception e) {
            Log.e(TAG, "delete " + id, e);
        }
    }

    public void setRead(Context context, int id) {
        SharedPreferences prefs = prefs(context);
        try {
            JSONArray all = new JSONArray(prefs.getString("list", "[]"));
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optInt("id") == id) {
                    all.getJSONObject(i).put("readState", 1);
                }
            }
            prefs.edit().putString("list", all.toString()).apply();
        } catch (Exception e) {
            Log.e(TAG, "setRead " + id, e);
        }
    }

    private void fetch(final Context context, final boolean deliver, final MessageCallback callback) {
        final String url = serverUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = url == null ? null : download(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<PushMessage> arrived = merge(context, body);
                        if (deliver && receiver != null) {
                            for (PushMessage message : arrived) {
                                receiver.onMessageArrived(context, message);
                            }
                        }
                        if (callback != null) {
                            callback.onMessages(stored(context));
                        }
                    }
                });
            }
        }).start();
    }

    private static String download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.w(TAG, "fetch " + url + ": " + e);
            return null;
        }
    }

    /** Adds the server's messages that this device has not seen; returns them. */
    private List<PushMessage> merge(Context context, String body) {
        List<PushMessage> arrived = new ArrayList<>();
        if (body == null) {
            return arrived;
        }
        SharedPreferences prefs = prefs(context);
        try {
            JSONArray all = new JSONArray(prefs.getString("list", "[]"));
            List<Integer> known = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                known.add(all.getJSONObject(i).optInt("id"));
            }
            JSONArray deleted = new JSONArray(prefs.getString("deleted", "[]"));
            for (int i = 0; i < deleted.length(); i++) {
                known.add(deleted.getInt(i));
            }
            JSONArray incoming = new JSONArray(body);
            for (int i = 0; i < incoming.length(); i++) {
                JSONObject json = incoming.getJSONObject(i);
                if (!known.contains(json.optInt("id"))) {
                    json.put("readState", 0);
                    all.put(json);
                    arrived.add(new PushMessage(json));
                }
            }
            prefs.edit().putString("list", all.toString()).apply();
        } catch (Exception e) {
            Log.e(TAG, "bad reply: " + body, e);
        }
        return arrived;
    }

    private List<PushMessage> stored(Context context) {
        List<PushMessage> list = new ArrayList<>();
        try {
            JSONArray all = new JSONArray(prefs(context).getString("list", "[]"));
            for (int i = all.length() - 1; i >= 0; i--) {
                list.add(new PushMessage(all.getJSONObject(i)));
            }
        } catch (Exception e) {
            Log.e(TAG, "stored", e);
        }
        return list;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
