package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's user feedback (userfeedback.php), kept in memory: an AES body with the
 * text, a contact and the user id. Feedback without text is refused (flag 0); any other is stored
 * (flag 1).
 */
class Feedback {

    private final JSONArray received = new JSONArray();

    void addTo(StandInServer server) {
        server.add("userfeedback.php", this::answer);
    }

    private synchronized String answer(String body) throws Exception {
        JSONObject feedback = new JSONObject(StandInServer.decrypt(body));
        if (feedback.optString("content").trim().isEmpty()) {
            return new JSONObject().put("flag", 0).toString();
        }
        feedback.put("time", System.currentTimeMillis());
        received.put(feedback);
        return new JSONObject().put("flag", 1).put("id", received.length()).toString();
    }
}
