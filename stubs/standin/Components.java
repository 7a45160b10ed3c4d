package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's component update check (chksdkupdate.php, read by
 * utils.DynamicJarUtils.queryUpdateInfo) and its downloads. It answers from the files in the folder
 * that -Dkxqp.components names (default "components"), each named &lt;type&gt;-&lt;version&gt;.&lt;ext&gt;
 * (type "zip" the engine, "main", "apk" or "&lt;sdk&gt;_jar"; e.g. "bd_jar-56.zip"): one
 * &lt;info&gt; for each file that is newer than what the app sends (compver for "zip", mainver for
 * "main", apkver for "apk"; the app sends no SDK jar versions, so a jar is always offered), with
 * its address on this server, its real size and MD5. comp/&lt;file&gt; serves a file, from the byte
 * that a Range header names.
 */
class Components {

    void addTo(StandInServer server) {
        server.handle("chksdkupdate.php", this::check);
        server.handle("comp/", this::download);
    }

    private static File folder() {
        return new File(System.getProperty("kxqp.components", "components"));
    }

    private void check(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><update>");
        File[] files = folder().listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            int dash = name.lastIndexOf('-');
            int dot = name.lastIndexOf('.');
            if (dash <= 0 || dot < dash) {
                continue;
            }
            String type = name.substring(0, dash);
            int version = Integer.parseInt(name.substring(dash + 1, dot));
            String have = type.endsWith("_jar") ? "-1" : query.get(type.equals("zip") ? "compver" : type + "ver");
            if (version <= Integer.parseInt(have == null || have.isEmpty() ? "0" : have)) {
                continue;
            }
            byte[] data = Files.readAllBytes(file.toPath());
            xml.append("<info tp=\"").append(type).append("\" flag=\"0\" source=\"http://")
                    .append(exchange.getRequestHeaders().getFirst("Host")).append("/comp/").append(name)
                    .append("\" vcode=\"").append(version).append("\" vsize=\"").append(data.length)
                    .append("\" vmd5=\"").append(md5(data)).append("\"/>");
        }
        reply(exchange, 200, xml.append("</update>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        File file = new File(folder(), exchange.getRequestURI().getPath().substring("/comp/".length()));
        if (!file.getParentFile().equals(folder()) || !file.isFile()) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            reply(exchange, 200, data);
            return;
        }
        int from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
        if (from >= data.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            reply(exchange, 416, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        reply(exchange, 206, Arrays.copyOfRange(data, from, data.length));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
