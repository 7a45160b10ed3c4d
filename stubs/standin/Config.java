package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The stand-in server's settings for the app's start, both answered AES: multiOpenMain.php, the
 * app's config, is the JSON object of the file that -Dkxqp.config names ({} without one);
 * apk_put_in.php, the channel's customized app, is the package and file that
 * -Dkxqp.customized=PACKAGE:FILE names (customized_apk_pkg, customized_apk_url: the file's address
 * under /files/), as the app keeps them; {} without one.
 */
class Config {

    void addTo(StandInServer server) {
        server.add("multiOpenMain.php", body -> StandInServer.encrypt(config()));
        server.add("apk_put_in.php", body -> StandInServer.encrypt(customizedApk(server.url())));
    }

    private static String config() throws Exception {
        String file = System.getProperty("kxqp.config");
        return file == null ? "{}" : new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).toString();
    }

    private static String customizedApk(String url) throws Exception {
        String setting = System.getProperty("kxqp.customized");
        if (setting == null) {
            return "{}";
        }
        String[] named = setting.split(":", 2);
        return new JSONObject().put("customized_apk_pkg", named[0]).put("customized_apk_url", url + "files/" + named[1]).toString();
    }
}
