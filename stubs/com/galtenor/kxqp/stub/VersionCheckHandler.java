package com.galtenor.kxqp.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the app's update server (the check that PreloadManager's URL names). It answers
 * {@code chkversion.php} from {@code <dir>/version.json}, which is in the format that
 * util.VersionParser reads, with "downloadUrl" naming an APK file in the same folder; the answer
 * carries that APK's address on this server, its size and its MD5. {@code /update/<file>} serves
 * the APK.
 */
public class VersionCheckHandler implements HttpHandler {

    private final File dir;

    public VersionCheckHandler(File dir) {
        this.dir = dir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try {
            if (path.startsWith("/update/")) {
                body = Files.readAllBytes(apk(path.substring("/update/".length())).toPath());
            } else {
                JsonObject version = JsonParser.parseString(new String(
                        Files.readAllBytes(new File(dir, "version.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                File apk = apk(version.get("downloadUrl").getAsString());
                version.addProperty("downloadUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/update/" + apk.getName());
                version.addProperty("size", String.valueOf(apk.length()));
                version.addProperty("md5", md5(Files.readAllBytes(apk.toPath())));
                body = version.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A file of the folder; a name that leaves it is refused. */
    private File apk(String name) throws IOException {
        File file = new File(dir, name);
        if (!file.getParentFile().equals(dir) || !file.isFile()) {
            throw new IOException("no such APK: " + name);
        }
        return file;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
