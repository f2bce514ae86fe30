/*
 * Wires together the sharing components: initialize, called from the constructor, stores the
 * context, puts the shared WifiHotspot and FileOpener into static fields and resets the file,
 * command and pending lists. The start methods create the command server, the file listener and
 * the sending threads and store them in static fields of ShareApplication. The stop methods later
 * reach those same objects through the same fields. Each outgoing file gets its own SendThread,
 * which is started at once and recorded in ShareApplication.sessions.
 */
package braromex.gpaddyshare.net;

import android.content.Context;
import android.os.Handler;

import braromex.gpaddyshare.manager.FileOpener;
import braromex.gpaddyshare.callback.RecordCallback;
import braromex.gpaddyshare.callback.SelectionCallback;
import braromex.gpaddyshare.callback.TransferCallback;
import braromex.gpaddyshare.category.Channel;
import braromex.gpaddyshare.main.ShareApplication;
import braromex.gpaddyshare.model.AppItem;
import braromex.gpaddyshare.model.Command;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.settings.WifiHotspot;
import braromex.gpaddyshare.util.StorageHelper;

import java.util.ArrayList;
import java.util.List;

public class ShareController {

    /**
     * Static, so every controller shares it; each new controller assigns it again in initialize.
     */
    public static WifiHotspot hotspot;
    public static FileOpener fileOpener;

    public Channel connectionType;
    public List<Command> commands;
    public List<FileItem> files;

    private Context context;

    private static int sequence = 0;

    public ShareController(Context context) {
        initialize(context);
    }

    /**
     * Start a background file transfer.
     *
     * @param f             the f
     * @param dest          the dest
     * @param sessionId     the session id
     * @param callback      the callback
     */
    public SendThread startTransfer(FileItem f, Command dest, int sessionId,
                                    TransferCallback callback) {

        // The worker is started before it is added to sessions. The sessions list is created on
        // first use.
        SendThread worker = new SendThread(dest, sessionId);
        worker.setFile(f);
        worker.setCallback(callback);
        worker.start();
        if (ShareApplication.sessions == null) {
            ShareApplication.sessions = new ArrayList<>();
        }
        ShareApplication.sessions.add(worker);
        return worker;
    }

    /**
     * Share apk.
     */
    public void shareApk() {
        // The APK path comes from the app info that StorageHelper builds for this app, and it is
        // served under the fixed download name passed below.
        AppItem appInfo = StorageHelper.createAppInfo(context);
        // serve the package so it can be sent
        String apkPath = appInfo.getPath();
        ServerController server = new ServerController(apkPath, "BraromexShare.apk");
    }

    /**
     * Initialize.
     *
     * @param context
     */
    public void initialize(Context context) {
        this.context = context;

        ShareController.hotspot = WifiHotspot.getInstance(context);

        ShareController.fileOpener = FileOpener.getInstance();

        files = new ArrayList<FileItem>();
        commands = new ArrayList<Command>();

        connectionType = Channel.WIFI_DIRECT;

        // Replaces any pending items held before, so calling initialize again discards them.
        ShareApplication.pendingItems = new ArrayList<FileItem>();

    }

    /**
     * Start socket listener.
     */
    public void startSocketListener(Handler handler, RecordCallback callback) {

        // Replaces the listener reference that ShareApplication holds. A listener that is still
        // running keeps port 8558 unless stopServer runs first.
        ShareApplication.fileReceiver = new SocketListener(context);
        ShareApplication.fileReceiver.setHandler(handler);
        ShareApplication.fileReceiver.setCallback(callback);
        ShareApplication.fileReceiver.start();
    }

    /**
     * Transfer a file.
     *
     * @param file      the file
     * @param dest      the dest
     * @param callback  the callback
     * @param sessionId the session id
     */
    public void transfer(final FileItem file, final Command dest, final TransferCallback callback, int sessionId) {
        // If the file or the destination is null, nothing is sent and the callback is not called.
        if (file != null && dest != null) {

            // select the channel to share through
            connectionType = Channel.WIFI_DIRECT;
            {
                SendThread session = null;
                try {
                    session = startTransfer(file, dest, sessionId, callback);
                } catch (Exception ex) {
                    if (session != null)
                        session.close();
                }
            }
        }
    }

    public void connectToAp(Command cmd) {

        // Delegates to the hotspot, so initialize must already have set it; the constructor does
        // this.
        hotspot.connectToAp(cmd);
    }

    /**
     * Start command server.
     */
    public void startCommandServer(SelectionCallback callback) {

        ShareApplication.sessionManager = new CommandServer(context);
        ShareApplication.sessionManager.setListener(callback);
        ShareApplication.sessionManager.start();
    }

    /**
     * Start server.
     *
     * @param callback the callback
     */
    public void startServer(RecordCallback callback) {

        // Same as startSocketListener, but no handler is set on the new listener.
        ShareApplication.fileReceiver = new SocketListener(context);
        ShareApplication.fileReceiver.setCallback(callback);
        ShareApplication.fileReceiver.start();
    }

    /**
     * Stop command server.
     */
    public void stopCommandServer() {
        // shutdown is called only on a thread that exists and is still running.
        if (ShareApplication.sessionManager != null
                && ShareApplication.sessionManager.isAlive()) {
            ShareApplication.sessionManager.shutdown();
        }
    }

    public void connectToWpaAp(Command cmd) {

        hotspot.connectToWpaAp(cmd);
    }

    /**
     * Stop server.
     */
    public void stopServer() {

        // Stops the listener only if it is alive; stopListening closes its socket, so its blocked
        // accept throws.
        if (ShareApplication.fileReceiver != null && ShareApplication.fileReceiver.isAlive()) {
            ShareApplication.fileReceiver.stopListening();
        }
    }

    /**
     * Scan for peers.
     *
     * @return the list
     */
    public List<Command> scanDevices() {

        // Replaces the stored command list with the result of the scan and returns that same list.
        commands = hotspot.scanDevices();
        return commands;
    }
}
