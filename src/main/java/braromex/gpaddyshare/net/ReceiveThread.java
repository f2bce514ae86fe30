package braromex.gpaddyshare.net;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import braromex.gpaddyshare.callback.RecordCallback;
import braromex.gpaddyshare.file.FileItem;
import braromex.gpaddyshare.model.Command;
import braromex.gpaddyshare.util.ByteUtils;
import braromex.gpaddyshare.util.StorageHelper;

/**
 * receive data from another peer
 */
public class ReceiveThread extends Thread {
    private RecordCallback callback;
    private FileItem info;
    private boolean keepFile;
    private int status;

    private File file;
    private InputStream input;
    private OutputStream output;
    private Socket socket;
    private long progressTicks;
    private long bytesReceived;
    private Handler handler;
    byte[] signals = new byte[2];
    byte[] fileSize = new byte[4];
    byte[] fileName = new byte[64];
    byte[] digest = new byte[8];
    byte[] session = new byte[4];

    private FileOutputStream fileOutput;
    private BufferedOutputStream bufferedOutput;
    private BufferedInputStream bufferedInput;
    private Context context;
    /** Creates a new instance of receive thread */
    public ReceiveThread(Context context) {
        this.context = context;
        input = null;
        output = null;
        progressTicks = 0;
        bytesReceived = 0;
        info = new FileItem();
        keepFile = true;
    }

    /** Used to close open resources */
    public void close() {
        try {
            this.output.close();
            this.input.close();
            this.socket.close();
            if (info.getRemainingBytes() > 0 && this.callback != null) {
                this.callback.onFailed(info);
            }
        } catch (Exception e) {
        }
    }

    public void setStartTime(long startTime) {
        info.setStartTime(startTime);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public int getStatus() {
        return this.status;
    }

    public FileItem getInfo() {
        return this.info;
    }

    private static String baseName(String name) throws IOException {
        String base = new File(name).getName();
        String bare = base.replace("\u0000", "");
        if (bare.equals(".") || bare.equals("..")) {
            throw new IOException("invalid file name: " + name);
        }
        return bare;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof ReceiveThread) {
            ReceiveThread item = (ReceiveThread) object;
            return (item.getInfo().getStartTime() == this.info.getStartTime());
        }
        return false;
    }

    /** The method that does the work */
    public void run() {
        try {
            input = socket.getInputStream();
            output = socket.getOutputStream();
            bufferedInput = new BufferedInputStream(input);
        } catch (Exception e) {
            this.status = 1;
            return;
        }
        try {
            progressTicks = 0;
            this.status = 0;
            DataInputStream header = new DataInputStream(bufferedInput);
            header.readFully(signals);
            if (signals[0] == 16 && signals[1] == 85) {
                //read session id
                header.readFully(session);

                //read size of file
                header.readFully(fileSize);
                header.readFully(fileName);
                header.readFully(digest);

                String name = baseName(new String(fileName, "UTF-8"));
                Command item =
                    callback.findItem(socket.getInetAddress().getHostAddress());
                if (item == null)
                    this.info.setPhoneName(socket.getInetAddress().getHostName());
                else
                    this.info.setPhoneName(item.getPhoneName());

                this.info.setTitle(name);

                this.info.setBatchSize(ByteUtils.bytesToInt(
                                           session));
                this.info.setTotalBytes(ByteUtils.bytesToInt(fileSize));
                this.info.setRemainingBytes(this.info.getTotalBytes());
                this.info.setReceiver(true);
                this.info.setStartTime(System.currentTimeMillis());
            } else {
                // unknown header: answer with an empty digest and close the connection
                byte[] error = ByteUtils.longToBytes(0);
                output.write(error);
                bufferedInput.close();
                output.close();
                if (socket.isConnected())
                    socket.close();
                return;
            }

            String rcvFile =
                StorageHelper.resolveFile(this.info.getTitle());
            file = new File(rcvFile);
            info.setPath(rcvFile);
            try {
                fileOutput = new FileOutputStream(file);
                bufferedOutput = new BufferedOutputStream(fileOutput);
                //write the file
                byte[] buffer = new byte[16384];

                int bytesRead = 0;

                if (this.callback != null) {
                    this.callback.onStart(this.info);
                }
                long totalBytes = this.info.getTotalBytes();
                while ((bytesRead = bufferedInput.read(buffer)) > 0) {
                    bufferedOutput.write(buffer, 0, bytesRead);
                    bytesReceived += bytesRead;
                    this.info.setRemainingBytes(totalBytes - bytesReceived);
                    progressTicks++;
                    if (progressTicks % 50 == 0 && this.callback != null) {
                        progressTicks = 0;
                        this.callback.onProgress(this.info);
                    }
                    if (info.getRemainingBytes() <= 0) break;
                }
                Log.d("CONTROL", "Download success");


                bufferedOutput.flush();

                byte[] msgDigest = ByteUtils.digestPath(rcvFile);
                if (ByteUtils.bytesEqual(digest, msgDigest)) {
                    Log.d("CONTROL", "match digest + " + this.info.getPath());
                    if (this.callback != null)
                        this.callback.onReceived(this.info);
                } else {
                    Log.d("CONTROL", "invalid");
                    if (this.callback != null)
                        this.callback.onFailed(this.info);
                    file.deleteOnExit();
                    status = 1;
                }
                output.write(msgDigest);
                if(bufferedOutput != null) {
                    bufferedOutput.close();
                }
                if(fileOutput != null) {
                    fileOutput.close();
                }
                if(output != null) {
                    output.close();
                }
                if (bufferedInput != null) {
                    bufferedInput.close();
                }
                if (input != null) {
                    input.close();
                }
                if (socket.isConnected()) {
                    socket.close();
                }
            } catch (Exception e) {

                if(bufferedOutput != null) {
                    bufferedOutput.close();
                }
                if(fileOutput != null) {
                    fileOutput.close();
                }
                if (socket.isConnected()) {
                    socket.close();
                }
                if (this.callback != null)
                    this.callback.onFailed(this.info);
                if (file != null)
                    file.deleteOnExit();
                status = 1;
                e.printStackTrace();
            }
            if (!keepFile)
                file.deleteOnExit();
            interrupt();
        } catch (Exception e) {
            try {
                if (this.output != null)
                    this.output.close();
                if (this.input != null)
                    this.input.close();
                this.socket.close();
            } catch (Exception exception) {
                if (this.callback != null)
                    this.callback.onFailed(info);
                this.status = 1;
                exception.printStackTrace();
            }
            e.printStackTrace();
        }
    }
}
