package braromex.gpaddyshare.net;

import android.content.Context;
import android.os.Handler;

import braromex.gpaddyshare.callback.RecordCallback;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Accepts incoming transfer connections and starts a receiving thread for each.
 */

public class SocketListener extends Thread {

    private Context context;
    private boolean running = true;
    public static List<ReceiveThread> clients;
    private ServerSocket serverSocket;
    private Handler handler;
    private RecordCallback callback;

    public SocketListener(Context context) {
        // Inject the context to be used in downstream classes that depend on
        // context classe
        this.context = context;
        // clients is static, so building a new listener drops the previous receivers from the list
        // without closing them.
        clients = new ArrayList<>();
    }

    /**
     * Clear clients.
     */
    public void clearClients() {
        clients = new ArrayList<>();
    }

    /**
     * Sets the handler.
     *
     * @param handler the new handler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Sets the callback.
     *
     * @param callback the new callback
     */
    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    /**
     * Stop listening.
     */
    public void stopListening() {
        try {
            // Closing the socket makes the blocked accept() throw. The catch below then ends the
            // loop.
            running = false;
            if (serverSocket != null && !serverSocket.isClosed()) {
                serverSocket.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gets the clients.
     *
     * @return the clients
     */
    public List<ReceiveThread> getClients() {
        return clients;
    }

    public void run() {

        try {
            // Fixed port 8558. If binding fails, the loop never runs.
            serverSocket = new ServerSocket(8558);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {

            if (serverSocket != null) {

                while (running) {

                    // The list is swept only when a new connection arrives.
                    Socket client = serverSocket.accept();

                    // close the threads whose transfer has completed
                    for (ReceiveThread task : clients) {
                        if (task.getInfo().getTransferred() == task.getInfo().getStartTime() && task.getStatus() == 1) {
                            task.close();
                        }
                    }
                    ReceiveThread receiver = new ReceiveThread(context);
                    receiver.setSocket(client);
                    receiver.setCallback(callback);
                    receiver.setHandler(handler);

                    // The membership test uses ReceiveThread's own equals. Only a receiver that
                    // passes it gets a start time and is started.
                    if (!clients.contains(receiver)) {
                        receiver.setStartTime(System.currentTimeMillis());
                        clients.add(receiver);
                        receiver.start();
                    }
                }
            }
        } catch (Exception ex) {

            // Any exception, even from one accept, ends the whole listener. Clients must start a
            // new one to receive again.
            ex.printStackTrace();
            stopListening();

        }

        // This Thread has no Runnable target, so super.run() does nothing.
        super.run();
    }
}
