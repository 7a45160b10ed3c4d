package standin;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The stand-in server's invites, kept in memory. invit/share.php (AES request, plain JSON answer)
 * by type: "1" the signed-in account's share info (its 6-character code, made once, its share
 * count, coupons and remaining shares), "2" submit another account's code, "3" claim a coupon;
 * v2/alipayshare.php submits an inviter's code as "2" does. share/share.png is the invite picture.
 * Submitting answers msg 1 accepted, 2 own code, 3 a code entered already, 4 unknown code.
 */
class Share {

    /** Coupons that one account may claim. */
    static final int MAX_COUPONS = 3;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static class Sharer {
        String code;
        long time;
        String inviter;
        int shares;
        int remaining;
        int coupons;
    }

    private final Accounts accounts;
    private final Map<Integer, Sharer> byRid = new HashMap<>();
    private final Map<String, Integer> ridByCode = new HashMap<>();
    private final Random random = new Random();

    Share(Accounts accounts) {
        this.accounts = accounts;
    }

    void addTo(StandInServer server) throws IOException {
        server.add("invit/share.php", body -> share(read(body)).toString());
        server.add("v2/alipayshare.php", body -> {
            JSONObject req = read(body);
            Sharer s = sharer(req.optInt("rid"));
            return new JSONObject().put("sharepay", s == null ? new JSONObject().put("msg", "0") : info(s).put("msg", submit(s, req.optString("ocode")))).toString();
        });
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(0x1E88E5));
        g.fillRect(0, 0, 240, 240);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        byte[] picture = png.toByteArray();
        server.handle("share/share.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
        });
    }

    private static JSONObject read(String body) throws Exception {
        return new JSONObject(StandInServer.decrypt(body));
    }

    /** The share state of account rid, made with a new code on its first ask; null for an unknown account. */
    private synchronized Sharer sharer(int rid) {
        if (!accounts.hasAccount(rid)) {
            return null;
        }
        Sharer s = byRid.get(rid);
        if (s == null) {
            s = new Sharer();
            do {
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
                }
                s.code = code.toString();
            } while (ridByCode.containsKey(s.code));
            s.time = System.currentTimeMillis() / 1000;
            byRid.put(rid, s);
            ridByCode.put(s.code, rid);
        }
        return s;
    }

    synchronized JSONObject share(JSONObject req) throws Exception {
        Sharer s = sharer(req.optInt("rid"));
        String type = req.optString("type");
        if ("3".equals(type)) {
            int discount = s == null ? 0 : claim(s);
            return new JSONObject().put("code", discount > 0 ? 1 : 0).put("discount", discount);
        }
        if (s == null) {
            return new JSONObject().put("sharepay", "");
        }
        JSONObject pay = info(s).put("msg", "2".equals(type) ? submit(s, req.optString("ocode")) : "0");
        return new JSONObject().put("sharepay", pay.toString());
    }

    private JSONObject info(Sharer s) throws Exception {
        return new JSONObject().put("code", s.code).put("snum", String.valueOf(s.shares)).put("sign", 0)
                .put("time", s.time).put("update", 0).put("isin", s.inviter == null ? "0" : "1")
                .put("remaining", s.remaining).put("couponNum", s.coupons).put("version", 1);
    }

    /** 1 accepted (the inviter gains a share), 2 own code, 3 entered one already, 4 unknown. */
    private synchronized String submit(Sharer s, String otherCode) {
        String code = otherCode.toUpperCase();
        if (code.equals(s.code)) {
            return "2";
        }
        Integer inviterRid = ridByCode.get(code);
        if (inviterRid == null) {
            return "4";
        }
        if (s.inviter != null) {
            return "3";
        }
        s.inviter = code;
        Sharer inviter = byRid.get(inviterRid);
        inviter.shares++;
        inviter.remaining++;
        return "1";
    }

    /** The discount of the tier that the remaining shares reach (6: 7, 3: 8, 1: 9), which spends them; 0 for none. */
    private synchronized int claim(Sharer s) {
        if (s.coupons >= MAX_COUPONS) {
            return 0;
        }
        int[][] tiers = {{6, 7}, {3, 8}, {1, 9}};
        for (int[] tier : tiers) {
            if (s.remaining >= tier[0]) {
                s.remaining -= tier[0];
                s.coupons++;
                return tier[1];
            }
        }
        return 0;
    }
}
