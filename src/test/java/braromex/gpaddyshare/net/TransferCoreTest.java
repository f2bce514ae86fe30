/*
 * Exercises the network layer over loopback: SocketListener receiving files from SendTask and from
 * frames written by hand, CommandServer handling join, reject and list requests from
 * ListRequestThread, and senders facing a peer that resets the connection. It also covers
 * WifiHotspot joining a group, ShareController serving the APK over HTTP and ConnectThread meeting
 * a closed port. Servers run on their own threads, so a test waits until the listening socket
 * exists and then drives clients on the test thread. Callback results are collected in a
 * synchronized event list and compared at the end, and SocketListener and CommandServer are
 * stopped in finally blocks.
 */
package braromex.gpaddyshare.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import braromex.gpaddyshare.callback.ActionCallback;
import braromex.gpaddyshare.callback.LoadCallback;
import braromex.gpaddyshare.callback.RecordCallback;
import braromex.gpaddyshare.callback.SelectionCallback;
import braromex.gpaddyshare.callback.TransferCallback;
import braromex.gpaddyshare.file.FileItem;
import braromex.gpaddyshare.model.Command;
import braromex.gpaddyshare.settings.WifiHotspot;
import braromex.gpaddyshare.standin.HotspotWifiManager;
import braromex.gpaddyshare.util.ByteUtils;
import braromex.gpaddyshare.util.StorageHelper;

@RunWith(RobolectricTestRunner.class)
public class TransferCoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because callbacks fire on server and sender threads while the test thread reads
     * the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Builds a Command from a command word, an address and a phone name; null arguments are passed
     * through as null.
     */
    private static Command command(String cmd, String ip, String name) {
        Command c = new Command();
        c.setCommand(cmd);
        c.setIp(ip);
        c.setPhoneName(name);
        return c;
    }

    /**
     * Polls the thread's private serverSocket field every 50 ms, up to 100 times (about five
     * seconds), and returns either way, so a server that never binds only shows up as failures in
     * the steps that follow.
     */
    private static void awaitBound(Thread server) throws Exception {
        Field socket = server.getClass().getDeclaredField("serverSocket");
        socket.setAccessible(true);
        for (int i = 0; i < 100 && socket.get(server) == null; i++)
            Thread.sleep(50);
    }

    /**
     * A 40000-byte file sent by SendTask must arrive byte for byte in the document folder and be
     * recorded with its path and size. A frame whose header arrives in two writes must still be
     * accepted, and a frame carrying a wrong value after the name must be reported as failed.
     */
    @Test
    public void sentFileArrivesWholeAndDamagedOneFails() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SocketListener listener = new SocketListener(context);
        // onReceived adds the item to the list stored under list progress, so the record can be
        // read back below.
        listener.setCallback(new RecordCallback() {
            public void onFailed(FileItem item) { events.add("failed " + item.getTitle()); }
            public Command findItem(String ip) { return null; }
            public void onStart(FileItem item) { }
            public void onProgress(FileItem item) { }
            public void onReceived(FileItem item) {
                List<FileItem> records = StorageHelper.loadList(context, "list progress");
                records.add(item);
                StorageHelper.saveList(context, "list progress", records);
            }
        });
        listener.start();
        awaitBound(listener);
        try {
            byte[] data = new byte[40000];
            // Seed 7 makes the data the same on every run.
            new Random(7).nextBytes(data);
            File source = File.createTempFile("source", ".bin");
            Files.write(source.toPath(), data);
            braromex.gpaddyshare.model.FileItem file = new braromex.gpaddyshare.model.FileItem();
            file.setPath(source.getPath());
            file.setName("report.pdf");
            // run is called on the test thread, so the send has ended before the checks below.
            SendTask task = new SendTask(command(null, "127.0.0.1", "peer"), 1);
            task.setFile(file);
            task.setCallback(new TransferCallback() {
                public void onError() { events.add("no connection"); }
                public void onStart(FileItem item) { }
                public void resend(braromex.gpaddyshare.model.FileItem f, Command c, FileItem item) { events.add("mismatch"); }
                public void onSent(FileItem item) { events.add("sent " + item.getTitle()); }
                public void onProgress(FileItem item) { }
            });
            task.run();

            File received = new File(StorageHelper.getDocumentDir(), "report.pdf");
            assertArrayEquals(data, Files.readAllBytes(received.toPath()));
            List<FileItem> records = StorageHelper.loadList(context, "list progress");
            assertEquals(received.getAbsolutePath(), records.get(0).getPath());
            assertEquals(40000, records.get(0).getTotalBytes());

            // a header that arrives in two parts
            byte[] text = "split header".getBytes("UTF-8");
            File split = File.createTempFile("split", ".pdf");
            Files.write(split.toPath(), text);
            // The frame is written by hand in this order: two leading bytes, the session, the
            // content length in four bytes, the name padded to 64 bytes, digestPath's value and
            // then the content.
            try (Socket socket = new Socket("127.0.0.1", 8558)) {
                socket.setSoTimeout(5000);
                OutputStream out = socket.getOutputStream();
                out.write(new byte[]{16, 85});
                out.write(ByteUtils.sessionToBytes(1));
                // The length is cut after its first two bytes and the rest is sent 300 ms later,
                // so the listener must wait for the whole header instead of taking a short read.
                out.write(Arrays.copyOf(ByteUtils.intToBytes(text.length), 2));
                Thread.sleep(300);
                out.write(Arrays.copyOfRange(ByteUtils.intToBytes(text.length), 2, 4));
                out.write(ByteUtils.toFixedBytes("split.pdf", 64));
                out.write(ByteUtils.digestPath(split.getPath()));
                out.write(text);
                // Reading the 8-byte answer waits until the listener is done with the frame before
                // the file is checked.
                new DataInputStream(socket.getInputStream()).readFully(new byte[8]);
            }
            assertArrayEquals(text, Files.readAllBytes(new File(StorageHelper.getDocumentDir(), "split.pdf").toPath()));

            try (Socket socket = new Socket("127.0.0.1", 8558)) {
                OutputStream out = socket.getOutputStream();
                out.write(new byte[]{16, 85});
                out.write(ByteUtils.sessionToBytes(1));
                // Same layout with a three-byte body, but longToBytes(12345) sits where
                // digestPath's value went, so broken.txt must be reported as failed.
                out.write(ByteUtils.intToBytes(3));
                out.write(ByteUtils.toFixedBytes("broken.txt", 64));
                out.write(ByteUtils.longToBytes(12345));
                out.write(new byte[]{1, 2, 3});
                socket.getInputStream().read(new byte[8]);
            }
            // Only these two events may appear: the split frame raised no failure, and neither
            // mismatch nor no connection was reported.
            assertEquals(Arrays.asList("sent report.pdf", "failed broken.txt"), events);
        } finally {
            listener.stopListening();
        }
    }

    /**
     * Join, reject and list requests go through ListRequestThread to a running CommandServer. A
     * client that resets in the middle of a message must not stop the server from taking the next
     * join.
     */
    @Test
    public void commandServerAnswersJoinRejectAndList() throws Exception {
        final List<Command> members = new ArrayList<>();
        CommandServer server = new CommandServer(context);
        server.setListener(new SelectionCallback() {
            public void select(Command item) { events.add("join " + item.getPhoneName()); members.add(item); }
            public void deselect(Command item) { events.add("reject " + item.getPhoneName()); }
            public List<Command> getItems() { return members; }
        });
        server.start();
        awaitBound(server);
        final List<Command> reply = new ArrayList<>();
        LoadCallback callback = new LoadCallback() {
            public void onError() { events.add("unreachable"); }
            public void finish(List<Command> items) { reply.addAll(items); }
            public void onDone() { }
        };
        try {
            Command host = command(null, "127.0.0.1", "host");
            // Each request runs on the test thread; only the list request is expected to fill
            // reply, and it holds alice alone, the only member joined by then.
            new ListRequestThread(host, command("join", "10.0.0.2", "alice"), callback).run();
            new ListRequestThread(host, command("reject", "10.0.0.3", "bob"), callback).run();
            new ListRequestThread(host, command("list", "10.0.0.2", "alice"), callback).run();
            // a client that drops its connection mid-line, then one more join
            try (Socket dropped = new Socket("127.0.0.1", 8778)) {
                dropped.getOutputStream().write("{\"command\":".getBytes("UTF-8"));
                // Linger on with a zero timeout makes close reset the connection, so the server is
                // left with a cut line.
                dropped.setSoLinger(true, 0);
            }
            new ListRequestThread(host, command("join", "10.0.0.4", "carol"), callback).run();
            // Waits up to five seconds for three events, since the server's callbacks may still be
            // running.
            for (int i = 0; i < 100 && events.size() < 3; i++)
                Thread.sleep(50);
        } finally {
            server.shutdown();
        }
        assertEquals(Arrays.asList("join alice", "reject bob", "join carol"), events);
        assertEquals(1, reply.size());
        assertEquals("alice", reply.get(0).getPhoneName());
        assertEquals("10.0.0.2", reply.get(0).getIp());
    }

    /**
     * A peer on port 8558 reads at most two bytes and then resets each connection. Both SendTask
     * and SendThread must call onError, and never onSent or resend.
     */
    @Test
    public void sendersReportAConnectionThePeerDrops() throws Exception {
        final ServerSocket peer = new ServerSocket(8558);
        new Thread() {
            public void run() {
                try {
                    // Accepting repeats for each sender until peer.close in the finally block
                    // makes accept throw, which ends the thread.
                    while (true) {
                        Socket socket = peer.accept();
                        socket.getInputStream().read(new byte[2]);
                        // A zero linger makes close send a reset, so the sender's reads and writes
                        // fail.
                        socket.setSoLinger(true, 0);
                        socket.close();
                    }
                } catch (Exception e) {
                }
            }
        }.start();
        TransferCallback callback = new TransferCallback() {
            public void onError() { events.add("failed"); }
            public void onStart(FileItem item) { }
            public void resend(braromex.gpaddyshare.model.FileItem f, Command c, FileItem item) { events.add("mismatch"); }
            public void onSent(FileItem item) { events.add("sent"); }
            public void onProgress(FileItem item) { }
        };
        try {
            File source = File.createTempFile("source", ".bin");
            Files.write(source.toPath(), new byte[40000]);
            braromex.gpaddyshare.model.FileItem file = new braromex.gpaddyshare.model.FileItem();
            file.setPath(source.getPath());
            file.setName("report.pdf");
            SendTask task = new SendTask(command(null, "127.0.0.1", "peer"), 1);
            task.setFile(file);
            task.setCallback(callback);
            task.run();
            SendThread thread = new SendThread(command(null, "127.0.0.1", "peer"), 1);
            thread.setFile(file);
            thread.setCallback(callback);
            thread.run();
        } finally {
            peer.close();
        }
        assertEquals(Arrays.asList("failed", "failed"), events);
    }

    @Test
    public void joiningAGroupTakesItsAddressOnceJoined() throws Exception {
        final HotspotWifiManager wifi = HotspotWifiManager.create(context);
        shadowOf((Application) context).setSystemService(Context.WIFI_SERVICE, wifi);
        // Cleared so that the next getInstance call does not reuse an instance from an earlier
        // test.
        WifiHotspot.instance = null;
        wifi.setWifiEnabled(false);
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                // the group's DHCP answer comes a little after the join
                DhcpInfo dhcp = new DhcpInfo();
                dhcp.serverAddress = 0x0100007F;
                shadowOf(wifi).setDhcpInfo(dhcp);
                shadowOf(wifi.getConnectionInfo()).setInetAddress(InetAddress.getLoopbackAddress());
            }
        }.start();
        Command group = command(null, null, "peer");
        group.setName("GP_peer");
        assertEquals("127.0.0.1", WifiHotspot.getInstance(context).connectToAp(group).getIp());
        assertFalse(wifi.isWifiApEnabled());

        // From here on, adding a network fails, so the second join gets no address.
        shadowOf(wifi).setAddNetworkFailure();
        Command unknown = command(null, null, "other");
        unknown.setName("GP_other");
        assertEquals("0.0.0.0", WifiHotspot.getInstance(context).connectToAp(unknown).getIp());
    }

    /**
     * After shareApk, port 8338 answers its root with the APK content type and an attachment name,
     * and the body must equal the file at the package's sourceDir.
     */
    @Test
    public void apkIsDownloadableAfterShareApk() throws Exception {
        new ShareController(context).shareApk();
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8338/").openConnection();
        assertEquals("application/vnd.android.package-archive", http.getContentType());
        assertEquals("attachment; filename=BraromexShare.apk", http.getHeaderField("Content-Disposition"));
        File apk = new File(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir);
        try (InputStream in = http.getInputStream()) {
            assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
        }
    }

    /**
     * Nothing is expected to listen where ConnectThread connects, so the thread must report
     * onError exactly once and never onSuccess; join gives it up to ten seconds.
     */
    @Test
    public void connectThreadReportsErrorForClosedPort() throws Exception {
        ConnectThread thread = new ConnectThread("127.0.0.1");
        thread.setCallback(new ActionCallback() {
            public void onSuccess() { events.add("success"); }
            public void onError() { events.add("error"); }
        });
        thread.start();
        thread.join(10000);
        assertEquals(Arrays.asList("error"), events);
    }
}
