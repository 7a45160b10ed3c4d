package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The stand-in server's settings for the app's start, answered AES: multiOpenMain.php, the app's
 * config, is the JSON object of the file that -Dkxqp.config names ({} without one).
 */
class Config {

    void addTo(StandInServer server) {
        server.add("multiOpenMain.php", body -> StandInServer.encrypt(config()));
    }

    private static String config() throws Exception {
        String file = System.getProperty("kxqp.config");
        return file == null ? "{}" : new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).toString();
    }
}
