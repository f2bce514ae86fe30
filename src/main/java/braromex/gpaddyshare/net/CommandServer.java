/*
 * Background thread that accepts TCP connections on port 8778 one at a time, reads a single JSON
 * line from each and turns it into a Command. The command field picks the action: join vibrates
 * the device and passes the command to the listener's select, reject passes it to deselect, and
 * list writes the listener's items back as JSON. Commands that arrive while no listener is set are
 * parsed and then dropped. shutdown clears the running flag and closes the server socket; this
 * makes the blocked accept throw, and the loop then ends.
 */
package braromex.gpaddyshare.net;

import android.content.Context;
import android.os.Vibrator;

import braromex.gpaddyshare.callback.SelectionCallback;
import braromex.gpaddyshare.model.Command;
import braromex.gpaddyshare.util.JsonMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens for join, reject and list commands from other devices.
 */

public class CommandServer extends Thread {

    private SelectionCallback listener;
    private Context context;
    /**
     * Read by the loop in run and cleared by shutdown, which is called from another thread.
     */
    private boolean running = true;
    private ServerSocket serverSocket;
    /**
     * Reused for each connection and closed once it has been handled.
     */
    private BufferedReader reader;
    private PrintWriter writer;

    public CommandServer(Context context) {
        this.context = context;
        this.running = true;
    }

    /**
     * Closing the socket is what wakes the thread, because accept throws once its socket is
     * closed. Setting running to false first makes the loop stop instead of accepting again.
     */
    public void shutdown() {
        this.running = false;
        try {
            if (serverSocket != null && !serverSocket.isClosed()) {
                serverSocket.close();
            }
            this.interrupt();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the listener (i.e. listen for incoming selection (join/reject) requests).
     *
     * @param listener the new listener
     */
    public void setListener(SelectionCallback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // If the port cannot be bound, serverSocket stays null and run returns without
            // listening.
            serverSocket = new ServerSocket(8778);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        if (serverSocket != null) {

            Socket clientSocket = null;
            while (running) {
                try {

                    // Blocks until a client connects. Connections are handled one after another,
                    // so a slow client delays the next one.
                    clientSocket = serverSocket.accept();
                    reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                    // Autoflush is on, so the reply written for list is sent as soon as println
                    // runs.
                    writer = new PrintWriter(clientSocket.getOutputStream(), true);
                    // Only the first line is read, so a connection carries exactly one command.
                    String data = reader.readLine();

                    if (data != null) {
                        // parse the incoming command
                        Command cmd = JsonMapper.parseDevice(data);
                        if (listener != null) {
                            if (cmd.getCommand() != null) {
                                // Matching ignores case, so "JOIN" and "join" take the same
                                // branch; an unknown command gets no reply.
                                if (cmd.getCommand().equalsIgnoreCase("join")) {
                                    // if its a join request, just add it  to the candidates
                                    Vibrator devVibrator = (Vibrator) context
                                            .getSystemService(Context.VIBRATOR_SERVICE);
                                    // vibrate the device for 300 milliseconds
                                    devVibrator.vibrate(300);

                                    listener.select(cmd);

                                } else if (cmd.getCommand().equalsIgnoreCase("reject")) {
                                    // if it is a rejection, remove it from
                                    // the device list
                                    listener.deselect(cmd);

                                } else if (cmd.getCommand().equalsIgnoreCase("list")) {
                                    // if the command is 'list devices'
                                    writer.println(JsonMapper.devicesToJson(listener.getItems()));
                                }
                            }
                        }
                    }
                    reader.close();
                    writer.close();
                    clientSocket.close();

                } catch (Exception ex) {
                    // Closes whatever this connection opened. Any error while closing is caught
                    // here as well, so the loop goes on to the next accept.
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                        if (writer != null) {
                            writer.close();
                        }
                        clientSocket.close();
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                    ex.printStackTrace();
                }
            }

        }
    }
}
