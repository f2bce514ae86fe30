/*
 * Checks whether a peer accepts TCP connections, then reports through the callback on this
 * background thread.
 */
package braromex.gpaddyshare.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import braromex.gpaddyshare.callback.ActionCallback;

/**
 * Tries the peer's command port (8778) on its own thread, then calls back onSuccess or onError.
 */
public class ConnectThread extends Thread {

    private String ip;
    private ActionCallback callback;

    public ConnectThread(String ip) {
        this.ip = ip;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    public void run() {
        boolean reached;
        try (Socket socket = new Socket()) {
            // Gives up after 4000 ms; the try-with-resources closes the socket at once, so no data
            // is exchanged.
            socket.connect(new InetSocketAddress(ip, 8778), 4000);
            reached = true;
        } catch (IOException e) {
            reached = false;
        }
        // Callbacks run on this thread, so any UI work in them must be posted to the main thread.
        if (reached)
            callback.onSuccess();
        else
            callback.onError();
    }
}
