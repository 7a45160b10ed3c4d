package standin;

import org.json.JSONObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in server's accounts, kept in memory: who is known (difflogin.php), SMS codes
 * (sendmsgnew.php), registering (register.php), signing in (login.php), the profile with its
 * VIP state (userinfo.php), binding a phone (bindmobile.php) or an e-mail with its code
 * (emailCode.php, bindEmailPhone.php), a new password (modifypwd.php) and deleting the account
 * (logout.php). Every account is unpaid. Request bodies are AES but those of emailCode.php and
 * bindEmailPhone.php; sendmsgnew.php and emailCode.php answer AES, the others plain JSON.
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
    private int lastRid = 10000;

    void addTo(StandInServer server) {
        server.add("difflogin.php", body -> known(read(body)).toString());
        server.add("sendmsgnew.php", body -> StandInServer.encrypt(sendCode(read(body)).toString()));
        server.add("register.php", body -> register(read(body)).toString());
        server.add("login.php", body -> login(read(body)).toString());
        server.add("userinfo.php", body -> userInfo(read(body)).toString());
        server.add("bindmobile.php", body -> bindPhone(read(body)).toString());
        server.add("emailCode.php", body -> StandInServer.encrypt(emailCode(new JSONObject(body)).toString()));
        server.add("bindEmailPhone.php", body -> bindEmail(new JSONObject(body)).toString());
        server.add("modifypwd.php", body -> setPassword(read(body)).toString());
        server.add("logout.php", body -> cancel(read(body)).toString());
    }

    private static JSONObject read(String body) throws Exception {
        return new JSONObject(StandInServer.decrypt(body));
    }

    synchronized boolean hasAccount(int rid) {
        return byRid.containsKey(rid);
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
     * the phone is registered already and the type (1 register, 3 bind) needs a new one; type 2
     * (proving that one holds a phone) takes any.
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
        String code = newCode(phone);
        return code == null ? reply.put("flag", 1) : reply.put("flag", 0).put("code", code);
    }

    /** A new 6-digit code for a phone or e-mail; null past the daily limit. */
    private String newCode(String to) {
        if (!LocalDate.now().equals(today)) {
            today = LocalDate.now();
            codesToday.clear();
        }
        int sent = codesToday.getOrDefault(to, 0);
        if (sent >= DAILY_CODE_LIMIT) {
            return null;
        }
        codesToday.put(to, sent + 1);
        String code = String.format("%06d", random.nextInt(1000000));
        System.out.println("stand-in server: code " + code + " to " + to);
        return code;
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
        a.rid = ++lastRid;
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

    /**
     * Binds phone "phoneNum" to account rid, which it names from then on: status 0 without a
     * phone; flag 1 bound, 2 bound to another account, 3 no such account.
     */
    synchronized JSONObject bindPhone(JSONObject req) throws Exception {
        String phone = req.optString("phoneNum");
        if (!phone.matches("\\d{11}")) {
            return new JSONObject().put("status", "0");
        }
        JSONObject reply = new JSONObject().put("status", "1");
        Account a = byRid.get(req.optInt("rid"));
        Account owner = find(phone);
        if (a == null) {
            return reply.put("flag", 3);
        }
        if (owner != null && owner != a) {
            return reply.put("flag", 2);
        }
        // The phone becomes the account's name too, as the app stores it.
        byName.remove(a.userName);
        a.userName = phone;
        a.phoneNumber = phone;
        byName.put(phone, a);
        return reply.put("flag", 1);
    }

    /**
     * success 1 with a new code for the e-mail, 2 past the daily limit, 3 with msg when binding
     * ("check") an e-mail that another account holds, 0 for a request without an e-mail.
     */
    synchronized JSONObject emailCode(JSONObject req) throws Exception {
        String email = req.optString("email");
        if (email.isEmpty()) {
            return new JSONObject().put("success", 0);
        }
        Account owner = find(email);
        if (req.has("check") && owner != null && owner != byRid.get(req.optInt("rid"))) {
            return new JSONObject().put("success", 3).put("msg", "This e-mail is bound to another account");
        }
        String code = newCode(email);
        return code == null ? new JSONObject().put("success", 2) : new JSONObject().put("success", 1).put("code", code);
    }

    /** Binds the e-mail "data" to account rid ("" unbinds): code 1; 2 with msg when another holds it; 0 else. */
    synchronized JSONObject bindEmail(JSONObject req) throws Exception {
        Account a = byRid.get(req.optInt("rid"));
        String email = req.optString("data");
        if (a == null || !"email".equals(req.optString("bz"))) {
            return new JSONObject().put("code", 0);
        }
        Account owner = email.isEmpty() ? null : find(email);
        if (owner != null && owner != a) {
            return new JSONObject().put("code", 2).put("msg", "This e-mail is bound to another account");
        }
        a.email = email;
        return new JSONObject().put("code", 1);
    }

    /** The new password "pwd" for the account of phone "phoneNum": flag 1; 2 no such account; 3 the same as before. */
    synchronized JSONObject setPassword(JSONObject req) throws Exception {
        String phone = req.optString("phoneNum");
        String pwd = req.optString("pwd");
        if (phone.isEmpty() || pwd.isEmpty()) {
            return new JSONObject().put("status", "0");
        }
        JSONObject reply = new JSONObject().put("status", "1");
        Account a = find(phone);
        if (a == null || !phone.equals(a.phoneNumber)) {
            return reply.put("flag", 2);
        }
        if (pwd.equals(a.pwd)) {
            return reply.put("flag", 3);
        }
        a.pwd = pwd;
        return reply.put("flag", 1);
    }

    /** Deletes account rid when userName names it: flag 1; else flag 0. */
    synchronized JSONObject cancel(JSONObject req) throws Exception {
        Account a = byRid.get(req.optInt("rid"));
        if (a == null || a != find(req.optString("userName"))) {
            return new JSONObject().put("flag", 0);
        }
        byRid.remove(a.rid);
        byName.remove(a.userName);
        return new JSONObject().put("flag", 1);
    }
}
