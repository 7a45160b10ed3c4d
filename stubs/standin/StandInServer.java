package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own servers: one small HTTP server on 127.0.0.1 that answers each
 * endpoint file (e.g. "login.php") that a job calls, whatever host CommonData gives it. The app
 * is pointed at it with -Dkxqp.server=URL (README). Run alone: {@code java standin.StandInServer [port]}.
 * To add an endpoint, register a handler for its file in {@link #start(int)}.
 */
public class StandInServer {

    /** Answers one request body with the reply body. */
    public interface Endpoint {
        String answer(String body) throws Exception;
    }

    /** The key of CommonData.AESKey, with which AES bodies are encrypted. */
    static final String AES_KEY = "AES_KEY_16_CHARS";

    private final HttpServer http;

    private StandInServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the server on {@code port} (0: a free one) with every endpoint. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        Accounts accounts = new Accounts();
        accounts.addTo(server);
        new PushMessages().addTo(server);
        new Feedback().addTo(server);
        new Updates().addTo(server);
        new Stream().addTo(server);
        new Pay().addTo(server);
        new Share(accounts).addTo(server);
        server.http.createContext("/files/", StandInServer::serveFile);
        new Components().addTo(server);
        new Config().addTo(server);
        server.http.start();
        return server;
    }

    /** Answers POSTs and GETs of {@code file} (the URL's last part) with the endpoint. */
    public void add(String file, Endpoint endpoint) {
        http.createContext("/" + file, exchange -> answer(exchange, endpoint));
    }

    /** Hands the requests of {@code path} and below, as they are, to the handler. */
    void handle(String path, HttpHandler handler) {
        http.createContext("/" + path, handler);
    }

    /** The base URL to give as -Dkxqp.server. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private static void answer(HttpExchange exchange, Endpoint endpoint) throws IOException {
        byte[] reply;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            reply = endpoint.answer(buf.toString(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * Serves the files of a folder (-Dstandin.files, default standin-files) under /files/: the
     * downloads that the app's stored URLs name, such as the channel's customized app.
     */
    private static void serveFile(HttpExchange exchange) throws IOException {
        java.io.File file = new java.io.File(System.getProperty("standin.files", "standin-files"),
                new java.io.File(exchange.getRequestURI().getPath()).getName());
        byte[] body = file.isFile() ? java.nio.file.Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** AES/ECB/PKCS5Padding in Base64, as the app's util.AesUtil. */
    static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + server.url() + " (point the app at it with -Dkxqp.server=" + server.url() + ")");
    }
}
