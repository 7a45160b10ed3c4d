package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's push messages (pushmess.php), kept in memory. A request with a message
 * (plain JSON: type, title, content, tail, url, target, version, md5, accountType, openType) is the
 * operator sending it: it is stored under the next id and answered with its id. A request without
 * a body is the push SDK polling: it is answered with every stored message, as a JSON array.
 * It also keeps the push identities that devices report (manufacturerPushId.php, AES body).
 */
class PushMessages {

    private final JSONArray messages = new JSONArray();
    private final JSONArray identities = new JSONArray();

    void addTo(StandInServer server) {
        server.add("pushmess.php", this::answer);
        server.add("manufacturerPushId.php", this::report);
    }

    private synchronized String report(String body) throws Exception {
        identities.put(new JSONObject(StandInServer.decrypt(body)));
        return new JSONObject().put("flag", 1).toString();
    }

    private synchronized String answer(String body) throws Exception {
        if (body.trim().isEmpty()) {
            return messages.toString();
        }
        JSONObject message = new JSONObject(body);
        message.put("id", messages.length() + 1);
        message.put("time", System.currentTimeMillis());
        messages.put(message);
        return message.toString();
    }
}
