package com.appstore;

import com.feed.FeedSdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's SDK (an outside service, not rebuilt here): its ranking list is
 * the stand-in server's (its "store_ranking" endpoint, on the server that -Dkxqp.server names).
 */
public class AppStore {

    public static class RankedApp {
        public final int rank;
        public final String name;
        public final String packageName;
        public final long downloads;

        RankedApp(int rank, String name, String packageName, long downloads) {
            this.rank = rank;
            this.name = name;
            this.packageName = packageName;
            this.downloads = downloads;
        }
    }

    /** Blocking: the top {@code count} apps, by downloads. */
    public static List<RankedApp> getRanking(int count) throws Exception {
        String reply = FeedSdk.post(System.getProperty("kxqp.server") + "store_ranking", new JSONObject().put("count", count).toString());
        JSONArray array = new JSONArray(reply);
        List<RankedApp> apps = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            apps.add(new RankedApp(o.optInt("rank"), o.optString("name"), o.optString("pkg"), o.optLong("downloads")));
        }
        return apps;
    }
}
