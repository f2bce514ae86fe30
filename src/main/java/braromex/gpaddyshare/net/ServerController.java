/*
 * Creates an ApkResponder on port 8338 with the given path and name. stop closes it and prints any
 * IOException.
 */
package braromex.gpaddyshare.net;

import java.io.IOException;

public class ServerController {
    ApkResponder server;

    public ServerController(String path, String name) {
        server = new ApkResponder(8338, path, name);
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
