package standin;

import org.json.JSONObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in server's accounts, kept in memory: who is known (difflogin.php), SMS codes
 * (sendmsgnew.php), registering (register.php), signing in (login.php) and the profile with its
 * VIP state (userinfo.php). Every account is unpaid. Request bodies are AES; sendmsgnew.php
 * answers AES, the others plain JSON.
 */
class Accounts {

    /** Codes that one phone may ask for in a day. */
    static final int DAILY_CODE_LIMIT = 5;

    private static class Account {
        int rid;
        String userName;
        String pwd;
        String phoneNumber = "";
        String email = "";
        JSONObject profile = new JSONObject();
    }

    private final Map<String, Account> byName = new HashMap<>();
    private final Map<Integer, Account> byRid = new HashMap<>();
    private final Map<String, Integer> codesToday = new HashMap<>();
    private final Random random = new Random();
    private LocalDate today = LocalDate.now();

    void addTo(StandInServer server) {
        server.add("difflogin.php", body -> known(read(body)).toString());
        server.add("sendmsgnew.php", body -> StandInServer.encrypt(sendCode(read(body)).toString()));
        server.add("register.php", body -> register(read(body)).toString());
        server.add("login.php", body -> login(read(body)).toString());
        server.add("userinfo.php", body -> userInfo(read(body)).toString());
    }

    private static JSONObject read(String body) throws Exception {
        return new JSONObject(StandInServer.decrypt(body));
    }

    /** The account whose name, phone or e-mail is {@code account}. */
    private Account find(String account) {
        for (Account a : byName.values()) {
            if (account.equals(a.userName) || account.equals(a.phoneNumber) || account.equals(a.email)) {
                return a;
            }
        }
        return null;
    }

    /** flag 0: no account given; 1: known by name or e-mail; 2: known by phone; 3: unknown. */
    synchronized JSONObject known(JSONObject req) throws Exception {
        String account = req.optString("userName");
        JSONObject reply = new JSONObject().put("vip", 0).put("svip", 0).put("is_cycle", 0).put("cycled", 0);
        if (account.isEmpty()) {
            return reply.put("flag", 0);
        }
        Account a = find(account);
        if (a == null) {
            return reply.put("flag", 3);
        }
        return reply.put("flag", account.equals(a.phoneNumber) ? 2 : 1).put("email", a.email);
    }

    /**
     * status 0: no phone given. Else flag 0 with a new 6-digit code, 1 past the daily limit, 2 when
     * the phone is registered already and the type (1 register, 3 bind) needs a new one.
     */
    synchronized JSONObject sendCode(JSONObject req) throws Exception {
        String phone = req.optString("userName");
        if (!phone.matches("\\d{11}")) {
            return new JSONObject().put("status", "0");
        }
        JSONObject reply = new JSONObject().put("status", "1");
        int type = req.optInt("type");
        if ((type == 1 || type == 3) && find(phone) != null) {
            return reply.put("flag", 2);
        }
        if (!LocalDate.now().equals(today)) {
            today = LocalDate.now();
            codesToday.clear();
        }
        int sent = codesToday.getOrDefault(phone, 0);
        if (sent >= DAILY_CODE_LIMIT) {
            return reply.put("flag", 1);
        }
        codesToday.put(phone, sent + 1);
        String code = String.format("%06d", random.nextInt(1000000));
        System.out.println("stand-in server: SMS code " + code + " to " + phone);
        return reply.put("flag", 0).put("code", code);
    }

    /** flag 1 with the new account's rid; 2 when the name is taken; 0 without name or password. */
    synchronized JSONObject register(JSONObject req) throws Exception {
        String name = req.optString("userName");
        String pwd = req.optString("pwd");
        if (name.isEmpty() || pwd.isEmpty()) {
            return new JSONObject().put("flag", 0);
        }
        if (find(name) != null) {
            return new JSONObject().put("flag", 2);
        }
        Account a = new Account();
        a.rid = 10000 + byRid.size() + 1;
        a.userName = name;
        a.pwd = pwd;
        a.phoneNumber = name.matches("\\d{11}") ? name : req.optString("phoneNumber");
        byName.put(name, a);
        byRid.put(a.rid, a);
        return new JSONObject().put("flag", 1).put("rid", a.rid);
    }

    /** flag 1 with the account for the right password; else flag 2 and the reason in msg. */
    synchronized JSONObject login(JSONObject req) throws Exception {
        Account a = find(req.optString("userName"));
        if (a == null) {
            return new JSONObject().put("flag", 2).put("msg", "No such account");
        }
        if (!a.pwd.equals(req.optString("pwd"))) {
            return new JSONObject().put("flag", 2).put("msg", "Wrong password");
        }
        return new JSONObject().put("flag", 1).put("rid", a.rid).put("userName", a.userName)
                .put("phoneNumber", a.phoneNumber).put("email", a.email);
    }

    /**
     * The profile of account rid, after storing the fields that the request brings (nickname,
     * sex, birthday, province, city, job); never VIP. flag 0 for an unknown rid.
     */
    synchronized JSONObject userInfo(JSONObject req) throws Exception {
        Account a = byRid.get(req.optInt("rid"));
        if (a == null) {
            return new JSONObject().put("flag", 0);
        }
        for (String key : new String[] {"nickname", "sex", "birthday", "pid", "province", "cid", "city", "jid", "job"}) {
            if (req.has(key)) {
                a.profile.put(key, req.get(key));
            }
        }
        JSONObject reply = new JSONObject(a.profile.toString());
        return reply.put("flag", 1).put("rid", a.rid).put("userName", a.userName)
                .put("phoneNumber", a.phoneNumber).put("email", a.email).put("vip", 0).put("svip", 0);
    }
}
