package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in server's content, kept in memory: the feed's channel list (substance_channel.php,
 * the app's own endpoint: AES request, AES reply), the articles and videos that the feed SDK
 * stand-in pages through (feed) and the apps that the app-store stand-in ranks (store_ranking).
 * The content below is the server's starting store; a request that carries an item (plain JSON:
 * category, title, source, time) or an app (name, pkg, downloads) is the operator publishing it,
 * and it is stored. The answers are made from the store per request.
 */
class Stream {

    /** id, category, title, type (4: the video feed). */
    private static final String[][] CHANNELS = {
            {"101", "news_hot", "Hot", "1"}, {"102", "news_tech", "Tech", "1"},
            {"103", "news_sports", "Sports", "1"}, {"104", "video", "Video", "4"}};

    /** category | time | title | source. */
    private static final String ITEMS = """
            news_hot|1700000300|City opens three new parks this spring|Daily Post
            news_hot|1700000200|Rain expected over the weekend|Weather Desk
            news_hot|1700000100|Museum extends its opening hours|Culture Today
            news_tech|1700000250|New phones bring longer battery life|Tech Wire
            news_tech|1700000150|How to free storage on a full phone|Tech Wire
            news_sports|1700000220|Home team wins the cup final|Sports Now
            news_sports|1700000120|Marathon draws record runners|Sports Now
            video|1700000210|Ten-minute dinner ideas|Kitchen Clips
            video|1700000110|A walk through the old town|Travel Clips
            """;

    /** name | package | downloads. */
    private static final String APPS = """
            Notes|com.example.notes|52000
            Chat|com.example.chat|98000
            Maps|com.example.maps|75000
            Music|com.example.music|61000
            Camera|com.example.camera|33000
            """;

    private final List<JSONObject> items = new ArrayList<>();
    private final List<JSONObject> apps = new ArrayList<>();

    Stream() {
        try {
            for (String line : ITEMS.strip().split("\n")) {
                String[] f = line.split("\\|");
                items.add(new JSONObject().put("category", f[0]).put("time", Long.parseLong(f[1]))
                        .put("title", f[2]).put("source", f[3]));
            }
            for (String line : APPS.strip().split("\n")) {
                String[] f = line.split("\\|");
                apps.add(new JSONObject().put("name", f[0]).put("pkg", f[1]).put("downloads", Long.parseLong(f[2])));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void addTo(StandInServer server) {
        server.add("substance_channel.php", body -> StandInServer.encrypt(channels(new JSONObject(StandInServer.decrypt(body))).toString()));
        server.add("feed", body -> feed(new JSONObject(body)).toString());
        server.add("store_ranking", body -> ranking(new JSONObject(body)).toString());
    }

    /** code 1 with every channel. */
    JSONObject channels(JSONObject req) throws Exception {
        JSONArray data = new JSONArray();
        for (String[] c : CHANNELS) {
            data.put(new JSONObject().put("id", c[0]).put("category", c[1]).put("title", c[2]).put("type", Integer.parseInt(c[3])));
        }
        return new JSONObject().put("code", 1).put("data", data);
    }

    /**
     * A request with a title publishes that item (time in seconds, now when not given) and is
     * answered with it; else the items of {@code category} (or a channel id's), newest first, from
     * {@code offset}, at most {@code count}.
     */
    synchronized Object feed(JSONObject req) throws Exception {
        if (req.has("title")) {
            items.add(req.put("time", req.optLong("time", System.currentTimeMillis() / 1000)));
            return req;
        }
        String category = req.optString("category");
        for (String[] c : CHANNELS) {
            category = c[0].equals(category) ? c[1] : category;
        }
        int offset = req.optInt("offset");
        int count = req.optInt("count", 20);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items) {
            if (category.equals(item.optString("category"))) {
                found.add(item);
            }
        }
        found.sort(Comparator.comparingLong((JSONObject i) -> i.optLong("time")).reversed());
        return new JSONArray(found.subList(Math.min(offset, found.size()), Math.min(offset + count, found.size())));
    }

    /** A request with a name publishes that app and is answered with it; else the top {@code count} apps by downloads, each with its rank. */
    synchronized Object ranking(JSONObject req) throws Exception {
        if (req.has("name")) {
            apps.add(req);
            return req;
        }
        List<JSONObject> sorted = new ArrayList<>(apps);
        sorted.sort(Comparator.comparingLong((JSONObject a) -> a.optLong("downloads")).reversed());
        JSONArray out = new JSONArray();
        for (int i = 0; i < Math.min(req.optInt("count", 50), sorted.size()); i++) {
            out.put(new JSONObject(sorted.get(i).toString()).put("rank", i + 1));
        }
        return out;
    }
}
