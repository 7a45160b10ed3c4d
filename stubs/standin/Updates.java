package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * The stand-in server's update check (chkversion.php, the URL of the app's util.PreloadManager).
 * It answers from version.json in the folder that -Dkxqp.updates names (default "updates"), in
 * the format that util.VersionParser reads, with "downloadUrl" naming an APK file of the same
 * folder; the answer carries that APK's address on this server, its size and its MD5.
 * update/&lt;file&gt; serves the APK.
 */
class Updates {

    void addTo(StandInServer server) {
        server.handle("chkversion.php", this::check);
        server.handle("update/", this::download);
    }

    private static File folder() {
        return new File(System.getProperty("kxqp.updates", "updates"));
    }

    /** A file of the folder; a name that leaves it is refused. */
    private static File apk(String name) throws IOException {
        File file = new File(folder(), name);
        if (!file.getParentFile().equals(folder()) || !file.isFile()) {
            throw new IOException("no such APK: " + name);
        }
        return file;
    }

    private void check(HttpExchange exchange) throws IOException {
        try {
            JSONObject version = new JSONObject(new String(Files.readAllBytes(new File(folder(), "version.json").toPath()), StandardCharsets.UTF_8));
            File apk = apk(version.getString("downloadUrl"));
            byte[] data = Files.readAllBytes(apk.toPath());
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                md5.append(String.format("%02x", b));
            }
            version.put("downloadUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/update/" + apk.getName());
            version.put("size", String.valueOf(data.length));
            version.put("md5", md5.toString());
            reply(exchange, 200, version.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 404, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        try {
            File apk = apk(exchange.getRequestURI().getPath().substring("/update/".length()));
            reply(exchange, 200, Files.readAllBytes(apk.toPath()));
        } catch (IOException e) {
            reply(exchange, 404, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
