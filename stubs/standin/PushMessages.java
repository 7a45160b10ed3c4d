package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in server's push endpoint ({@code CommonData.PUSH_MESS_URL}, pushmess.php). It holds the
 * messages that the operator sends: a POST of one message (JSON: type, title, content, tail, url,
 * target, version, md5, accountType, openType) stores it under the next id; a GET answers every
 * stored message as a JSON array, which the push SDK stand-in polls.
 */
public class PushMessages implements HttpHandler {

    private final JSONArray messages = new JSONArray();

    /** Stores one message and returns it with its id. */
    public synchronized JSONObject send(JSONObject message) throws Exception {
        JSONObject stored = new JSONObject(message.toString());
        stored.put("id", messages.length() + 1);
        stored.put("time", System.currentTimeMillis());
        messages.put(stored);
        return stored;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                reply = send(new JSONObject(read(exchange.getRequestBody()))).toString();
            } else {
                synchronized (this) {
                    reply = messages.toString();
                }
            }
        } catch (Exception e) {
            status = 400;
            reply = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
