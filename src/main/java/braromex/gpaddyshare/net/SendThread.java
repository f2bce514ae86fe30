/*
 * Thread form of the single-file sender. run connects to the peer on port 8558, records the
 * transfer in info, and writes a header of lead bytes, session id, length, a 64-byte name and the
 * digest. It then streams the file in 16 KiB chunks and waits for the peer's 8-byte digest. Equal
 * digests give onSent, unequal ones call resend with the file, device and record, and failures
 * give onError and state 2. setFile must be called before start, while the callback may stay null.
 */
package braromex.gpaddyshare.net;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import braromex.gpaddyshare.callback.TransferCallback;
import braromex.gpaddyshare.model.Command;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.util.ByteUtils;

/**
 * send a file to another peer
 */
public class SendThread extends Thread {

    /**
     * Target peer: its IP is used for connecting, its phone name for the record and its name for
     * equals.
     */
    public Command device;
    public braromex.gpaddyshare.file.FileItem info;
    public TransferCallback callback;
    public FileItem file;
    private boolean active;
    private Socket socket;
    private InputStream input;
    private OutputStream output;
    private FileInputStream fileStream;
    private BufferedInputStream bufferedStream;
    private DataOutputStream dataOut;
    private long bytesSent;
    /**
     * 0 while sending, 2 after a failed connect or transfer.
     */
    private int state;
    private int sessionId;

    /** Creates a new instance of send thread */
    public SendThread(Command device, int sessionId) {
        this.device = device;
        // Created unconnected here and connected in run, so each instance carries one transfer.
        socket = new Socket();
        info = new braromex.gpaddyshare.file.FileItem();
        active = false;
        this.sessionId = sessionId;
    }

    /**
     * Frees the streams and the socket in order, skipping any never opened, then interrupts this
     * thread. An exception along the way ends the sequence before interrupt and is printed.
     */
    public void close() {
        try {
            if (fileStream != null) fileStream.close();
            if (input != null) input.close();
            if (dataOut != null) {
                dataOut.flush();
                dataOut.close();
            }
            if (output != null) {
                output.flush();
                output.close();
            }
            if (socket.isConnected()) socket.close();
            interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFile(FileItem file) {
        this.file = file;
    }
    /** Register callback interface */
    public void setCallback(TransferCallback callback) {
        this.callback = callback;
    }
    /** Return true if the two items are equals */
    @Override
    public boolean equals(Object object) {
        // Matches on device name and file path, both ignoring case. A task with no file set throws
        // NullPointerException here.
        if (object instanceof SendThread) {
            SendThread item = (SendThread) object;
            if (item.device.getName().equalsIgnoreCase(device.getName()) &&
                    item.file.getPath().equalsIgnoreCase(
                            file.getPath())) return true;
        }
        return false;
    }

    /** The method that does the work */
    public void run() {
        // A null device makes run return at once, with no callback.
        if (device != null) {
            try {
                // Connects to receiver port 8558 with a 10 s timeout. On failure, onError is called
                // and state becomes 2.
                socket.connect(
                                new InetSocketAddress(device.getIp(),
                                                      8558),
                                10000);
            } catch (IOException e) {
                if (this.callback != null)
                    this.callback.onError();
                state = 2;
                e.printStackTrace();
                return;
            }

            // The length comes from the File object. For a missing file it is 0, and the
            // FileInputStream below throws after onStart has fired.
            File f = new File(file.getPath());

            info.setTotalBytes(f.length());
            info.setRemainingBytes(f.length());
            info.setTitle(file.getName());
            info.setPath(file.getPath());
            info.setPhoneName(device.getPhoneName());
            info.setReceiver(false);
            // The session id doubles as the batch size, matching how the receiver fills that
            // field.
            info.setBatchSize(sessionId);
            info.setStartTime(System.currentTimeMillis());
            bytesSent = info.getTotalBytes();


            try {

                if (callback != null)
                    callback.onStart(info);

                input = socket.getInputStream();
                output = socket.getOutputStream();
                fileStream = new FileInputStream(f);
                bufferedStream = new BufferedInputStream(fileStream);
                dataOut = new DataOutputStream(output);

                this.state = 0;
                //send lead signals to receivers
                byte[] signals = new byte[2];
                signals[0] = 16;
                signals[1] = 85;
                // These two bytes must come first; the receiver rejects any connection that starts
                // otherwise.
                dataOut.write(signals);

                dataOut.write(ByteUtils.sessionToBytes(sessionId));
                // Cast to int: lengths above Integer.MAX_VALUE wrap, so the advertised size would
                // differ from what is streamed.
                dataOut.write(ByteUtils.intToBytes((int) f.length()));
                // Fixed at 64 bytes, since the receiver reads that many for the name.
                byte[] nameBytes = ByteUtils.toFixedBytes(file.getName(), 64);
                dataOut.write(nameBytes);
                // Computed over the full file before any data is sent. The receiver answers with
                // its own digest of the bytes it stored.
                byte[] digest = ByteUtils.digestPath(file.getPath());
                dataOut.write(digest);

                // write the file
                byte[] buffer = new byte[16384];
                int bytesRead = 0;
                while ((bytesRead = bufferedStream.read(buffer)) > 0) {
                    dataOut.write(buffer, 0, bytesRead);
                    bytesSent += bytesRead;
                    // Each chunk lowers remaining by its size. For 20000 bytes read in full
                    // chunks, remaining is 3616 after the first chunk and 0 after the second.
                    info.setRemainingBytes(info.getRemainingBytes() - bytesRead);

                    if (callback != null)
                        callback.onProgress(info);
                }
                byte[] result = new byte[8];
                // The 8-byte reply is read whole even if it arrives in parts.
                new DataInputStream(input).readFully(result);
                // Equal digests mean the receiver stored the same bytes. Otherwise resend receives
                // the file, device and record.
                if (ByteUtils.bytesEqual(digest, result)) {
                    Log.d("send : " + info.getPath(), " success");
                    if (callback != null)
                        callback.onSent(info);
                } else {
                    Log.d("send : " + info.getPath(), info.getPath() + " error");
                    if (callback != null)
                        callback.resend(file, device, info);
                }
                if(fileStream != null) {
                    fileStream.close();
                }
                if(input != null) {
                    input.close();
                }
                if(output != null) {
                    output.close();
                }

                if(dataOut != null) {
                    dataOut.close();
                }
                if(output != null) {
                    output.close();
                }
                // isConnected remains true once connected, even after close, so this check skips
                // only sockets that never connected.
                if(socket.isConnected()) {
                    socket.close();
                }
                // close() repeats the releases and also interrupts this thread.
                this.close();
            } catch (Exception e) {
                // State 2 marks failure, and onError is called as when the connect fails. Close
                // errors are printed.
                state = 2;
                if (callback != null)
                    callback.onError();

                // The first close error stops the remaining closes and is printed ahead of the
                // original exception.
                try {

                    if(fileStream != null) {
                        fileStream.close();
                    }
                    if(input != null) {
                        input.close();
                    }
                    if(output != null) {
                        output.close();
                    }

                    if(dataOut != null) {
                        dataOut.close();
                    }
                    if(output != null) {
                        output.close();
                    }
                    if(socket.isConnected()) {
                        socket.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }

}
