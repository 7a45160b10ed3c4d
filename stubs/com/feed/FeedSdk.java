package com.feed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the news and video feed SDKs (outside content services, not rebuilt here). It pages
 * through the items that the stand-in server holds for a channel's category (its "feed"
 * endpoint, on the server that -Dkxqp.server names) and shows no ads.
 */
public class FeedSdk {

    public static class Item {
        public final String title;
        public final String source;

        Item(String title, String source) {
            this.title = title;
            this.source = source;
        }
    }

    private final int type;

    private FeedSdk(int type) {
        this.type = type;
    }

    /** The feed of a channel type; the stand-in serves every type. */
    public static FeedSdk get(int type) {
        return new FeedSdk(type);
    }

    /** Blocking: the items of {@code category} from {@code offset}, newest first. */
    public List<Item> load(String category, int offset, int count) throws Exception {
        String body = new JSONObject().put("type", type).put("category", category).put("offset", offset).put("count", count).toString();
        JSONArray array = new JSONArray(post(System.getProperty("kxqp.server") + "feed", body));
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            items.add(new Item(o.optString("title"), o.optString("source")));
        }
        return items;
    }

    /** Posts {@code body} and answers the reply body of a 200 answer. */
    public static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                return buf.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
