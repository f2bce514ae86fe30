/*
 * Sends one request to a peer on its own thread and, for list requests, returns the peer's reply.
 * run opens a TCP connection to port 8778, writes the request as one JSON line, and for a list
 * command reads one JSON line back and parses it into Command items. The callback gets finish with
 * those items and then onDone, or onError on a socket failure.
 */
package braromex.gpaddyshare.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import org.json.JSONException;

import braromex.gpaddyshare.callback.LoadCallback;
import braromex.gpaddyshare.model.Command;
import braromex.gpaddyshare.util.JsonMapper;

/**
 * send a command to another device in another thread and read the
 * returned device list for list requests
 */
public class ListRequestThread extends Thread {

    /**
     * Peer to contact. Only its IP is used, and an empty IP makes run return without any callback.
     */
    private Command device;
    private LoadCallback callback;
    private Command request;

    public ListRequestThread(Command device, Command request, LoadCallback callback) {
        this.device = device;
        this.callback = callback;
        this.request = request;
    }

    public void run() {
        if (device.getIp().length() != 0) {
            Socket socket = null;
            try {
                // The socket is created unconnected so that connect below can apply a timeout. If
                // creation fails, onError is reported and socket stays null, which ends run.
                socket = new Socket();
            } catch (Exception e) {
                e.printStackTrace();
                if(callback != null)
                    callback.onError();
            }
            if (socket != null) {
                try {
                    // Waits up to 4000 ms; a refused or timed-out connection throws IOException
                    // and goes to onError.
                    socket.connect((new InetSocketAddress(device.getIp(), 8778)),
                            4000);
                    String json = JsonMapper.deviceToJson(request);
                    BufferedReader reader =
                            new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Autoflush makes println push the line out immediately, with no separate
                    // flush.
                    PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
                    writer.println(json);
                    // Only a list request waits for a reply; other requests are sent and the
                    // connection is closed straight away.
                    if(request.getCommand() == "list") {
                        // Reads exactly one line. Null means the peer closed without sending one,
                        // so finish is not called.
                        String input = reader.readLine();
                        List<Command> items = null;
                        if(input != null) {
                            try {
                                // A JSON error leaves items null, so finish is skipped but onDone
                                // still runs.
                                items =
                                        JsonMapper.parseDevices(input);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (items != null) {
                            if(callback != null)
                                callback.finish(items);
                        }
                    }

                    reader.close();
                    writer.close();
                    socket.close();
                    // onDone is reached on every path that completes without an I/O error.
                    if(callback != null)
                        callback.onDone();
                } catch (IOException e) {
                    e.printStackTrace();
                    // onError is called on I/O failure, including connect timeout and read errors.
                    if(callback != null)
                        callback.onError();
                }
            }
        }
    }
}
