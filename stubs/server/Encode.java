/*
 * Makes the app's encoded data from the replacement server's plain data (stubs/server), with the
 * app's codec (com.web.browser.utils.SecureUtils): the assets default_config.enc (config.json) and
 * top_sites.enc (top_sites.json, thumbnails made from each site's colour) and the config_url
 * string of res/values/config.xml (config_url.txt).
 *
 * usage, from the project root: java -cp <app classes + class path> server.Encode
 */
package server;

import com.web.browser.utils.SecureUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Encode {
    public static void main(String[] args) throws Exception {
        Path data = Paths.get("stubs/server");
        write(Paths.get("src/main/assets/default_config.enc"), SecureUtils.encrypt(Server.configText(data)));
        write(Paths.get("src/main/assets/top_sites.enc"), SecureUtils.encrypt(Server.topSitesText(data)));
        write(Paths.get("src/main/res/values/config.xml"),
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<!-- Made by stubs/server/Encode.java; do not edit by hand. -->\n"
                + "<resources>\n"
                + "    <!-- The config server's URL through SecureUtils (plain: stubs/server/config_url.txt). -->\n"
                + "    <string name=\"config_url\" translatable=\"false\">"
                + SecureUtils.encrypt(Server.configUrl(data)) + "</string>\n"
                + "    <!-- Base URL of the search-suggestions endpoint (the replacement server). -->\n"
                + "    <string name=\"api_base_url\" translatable=\"false\">http://127.0.0.1/</string>\n"
                + "</resources>\n");
    }

    private static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        System.out.println("wrote " + file);
    }
}
