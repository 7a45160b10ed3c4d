package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's pay side, kept in memory: the price list (commodity_price.php), the
 * user's tickets (commodity_activity_ticket.php, AES both ways), the one-yuan offer
 * (one_get_vip.php, a window from the top of this server's hour to the end of the next), order creation (v5/orderinfo.php,
 * AES both ways) and the ad-award config (readAdsGetVip.php). It creates orders but never marks
 * one paid: no VIP comes from here.
 */
class Pay {

    /** A price card: id, title, price, old price and the days it buys (0: for life). */
    private static final String[][] CARDS = {
            {"101", "Lifetime VIP", "98", "198", "0"},
            {"102", "Yearly VIP", "48", "96", "365"},
            {"103", "Monthly VIP", "12", "20", "30"},
    };
    /** Days that a new user's ticket lasts, and the money it takes off the yearly and lifetime cards. */
    static final int TICKET_DAYS = 7;
    static final String TICKET_DISCOUNT = "10";
    /** Reward videos a device may watch in a day, and the VIP days that a full day earns. */
    static final int MAX_VIDEOS = 5;

    private final Map<Integer, List<JSONObject>> tickets = new HashMap<>();
    private final Map<String, Integer> videosToday = new HashMap<>();
    private LocalDate today = LocalDate.now();
    private int orders;
    private String base = "";

    void addTo(StandInServer server) {
        base = server.url();
        server.add("commodity_price.php", body -> prices().toString());
        server.add("commodity_activity_ticket.php", body -> StandInServer.encrypt(tickets(read(body)).toString()));
        server.add("one_get_vip.php", body -> oneYuanOffer(System.currentTimeMillis() / 1000).toString());
        server.add("v5/orderinfo.php", body -> StandInServer.encrypt(createOrder(read(body)).toString()));
        server.add("readAdsGetVip.php", body -> adAward(new JSONObject(body)).toString());
    }

    private static JSONObject read(String body) throws Exception {
        return new JSONObject(StandInServer.decrypt(body));
    }

    private static JSONObject card(String id) throws Exception {
        for (String[] c : CARDS) {
            if (c[0].equals(id)) {
                return cardJson(c);
            }
        }
        return null;
    }

    private static JSONObject cardJson(String[] c) throws Exception {
        JSONObject card = new JSONObject().put("orderId", c[0]).put("title", c[1]).put("price", c[2]).put("oldPrice", c[3]);
        int days = Integer.parseInt(c[4]);
        if (days > 0) {
            String perDay = new BigDecimal(c[2]).divide(BigDecimal.valueOf(days), 2, RoundingMode.HALF_UP).toPlainString();
            card.put("pricePerDay", "¥" + perDay + "/day").put("pricePerDayTextColor", "FFFFFF").put("pricePerDayBgColor", "E65100");
        } else {
            card.put("itemTitle", "Best value");
        }
        return card;
    }

    JSONObject prices() throws Exception {
        JSONArray data = new JSONArray();
        for (String[] c : CARDS) {
            data.put(cardJson(c));
        }
        return new JSONObject().put("code", 1).put("data", data);
    }

    /** The tickets of account rid; a signed-in account gets a new user's ticket when it first asks. */
    synchronized JSONObject tickets(JSONObject req) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        int rid = req.optInt("rid");
        List<JSONObject> own = tickets.computeIfAbsent(rid, r -> new ArrayList<>());
        if (rid > 0 && own.isEmpty()) {
            own.add(new JSONObject().put("ticketId", "T" + rid).put("name", "New user ticket").put("discount", TICKET_DISCOUNT)
                    .put("orderIdList", new JSONArray().put("101").put("102")).put("endTime", now + TICKET_DAYS * 86400L));
        }
        JSONArray list = new JSONArray();
        JSONObject usable = null;
        long lastEnd = 0;
        for (JSONObject t : own) {
            long end = t.getLong("endTime");
            if (end > now) {
                JSONObject shown = new JSONObject(t.toString()).put("isAboutToExpire", end - now < 86400);
                list.put(shown);
                usable = usable == null ? shown : usable;
                lastEnd = Math.max(lastEnd, end);
            }
        }
        JSONObject reply = new JSONObject().put("code", 1).put("url", "").put("currentTime", now).put("endTime", lastEnd).put("tickets", list);
        return usable == null ? reply : reply.put("data", new JSONObject().put("ticket", usable));
    }

    /** The offer runs through each hour of this server's clock, with 10 minutes' notice. */
    JSONObject oneYuanOffer(long now) throws Exception {
        long start = now - now % 3600;
        return new JSONObject().put("code", 1).put("data", new JSONObject().put("title", "VIP for one yuan")
                .put("time", now).put("start_time", start).put("end_time", start + 7200).put("show_time_end", start + 7200)
                .put("time_range", 10).put("acitivity_id", 1).put("url", base + "one_get_vip.php?start=" + start));
    }

    /** An order for a card of the list, less a ticket of the account that applies to it. */
    synchronized JSONObject createOrder(JSONObject req) throws Exception {
        JSONObject card = card(req.optString("orderId"));
        if (card == null) {
            return new JSONObject().put("code", 0).put("msg", "No such card");
        }
        BigDecimal amount = new BigDecimal(card.getString("price"));
        for (JSONObject t : tickets.getOrDefault(req.optInt("rid"), new ArrayList<>())) {
            if (t.getString("ticketId").equals(req.optString("ticketId")) && t.getJSONArray("orderIdList").toString().contains("\"" + card.getString("orderId") + "\"")) {
                amount = amount.subtract(new BigDecimal(t.getString("discount"))).max(BigDecimal.ZERO);
            }
        }
        String orderNo = "O" + System.currentTimeMillis() + "-" + (++orders);
        String orderInfo = "out_trade_no=" + orderNo + "&total_amount=" + amount.toPlainString() + "&subject=" + card.getString("title")
                + "&pay_type=" + req.optInt("payType");
        return new JSONObject().put("code", 1).put("orderNo", orderNo).put("amount", amount.toPlainString()).put("orderInfo", orderInfo);
    }

    /** type "1" reports a watched video; any type answers the device's counts for today. */
    synchronized JSONObject adAward(JSONObject req) throws Exception {
        if (!LocalDate.now().equals(today)) {
            today = LocalDate.now();
            videosToday.clear();
        }
        String aid = req.optString("aid");
        int watched = videosToday.getOrDefault(aid, 0);
        if ("1".equals(req.optString("type")) && watched < MAX_VIDEOS) {
            videosToday.put(aid, ++watched);
        }
        return new JSONObject().put("watchedVideoCounts", String.valueOf(watched)).put("MaxVideos", String.valueOf(MAX_VIDEOS))
                .put("MinVideos", "1").put("pendingDays", "0").put("hasReceviedVIPDays", "0")
                .put("rules", "Watch up to " + MAX_VIDEOS + " videos a day; the VIP days are the pay server's to grant.");
    }
}
