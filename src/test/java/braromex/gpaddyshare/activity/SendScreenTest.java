/*
 * Drives the send screen, the invite screen and the app-sharing screen as a user would, with a
 * HotspotWifiManager registered as the Wi-Fi service and the main looper stepped on Robolectric's
 * clock. tell and push talk to this phone's ports 8778 and 8558, while Phone listens on those same
 * ports as a host this phone joins. Socket work runs on real threads, so until alternates clock
 * steps with real sleeps. open, join, scan and leave bring the screen into each state a test
 * needs, and scan must come before open for the join tests.
 */
package braromex.gpaddyshare.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import braromex.gpaddyshare.filetransfer.R;
import co.mobiwise.library.ProgressLayout;
import braromex.gpaddyshare.fragment.manage.FileBrowserFragment;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.settings.WifiHotspot;
import braromex.gpaddyshare.standin.HotspotWifiManager;
import braromex.gpaddyshare.util.ByteUtils;
import braromex.gpaddyshare.util.LocalAddress;
import braromex.gpaddyshare.util.StorageHelper;

/** The send screen and the invite screens, driven as a user would; the other phone is a socket on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SendScreenTest {
    private Application app;
    private HotspotWifiManager wifi;
    /**
     * Kept so tearDown can destroy whatever screen a test opened; it stays null for tests that
     * never call open.
     */
    private ActivityController<ActivitySend> controller;
    /**
     * A fresh temporary directory set as both storage roots, so each test browses and stores files
     * in its own place.
     */
    private File folder;

    /** The other phone as host: it answers on 8778 (the list reply) and takes files on 8558. */
    private static class Phone {
        /**
         * Lines and files are written by the serving threads and read by the test thread, hence
         * the synchronized list and the concurrent map.
         */
        final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        /**
         * Both ports are bound while the object is built, so they are listening before any screen
         * connects; close must run to free them for later tests.
         */
        final ServerSocket commands = new ServerSocket(8778), data = new ServerSocket(8558);
        /**
         * Sent only to a line containing "list"; any other command gets no reply, and the caller
         * reads end-of-stream.
         */
        String listReply = "[]";
        /** How long the reply to the first file is held back, as a slow phone would. */
        long holdFirstReply;

        Phone() throws Exception {
            serve(commands);
            serve(data);
        }

        void serve(ServerSocket server) {
            new Thread(() -> {
                // Serves one connection at a time until close; accept then throws, the empty catch
                // swallows it and the loop ends on the closed check. An error on one connection is
                // swallowed the same way and the next accept follows.
                while (!server.isClosed()) try (Socket s = server.accept()) {
                    if (server == commands) {
                        String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                        if (line != null) lines.add(line);
                        if (line != null && line.contains("\"list\"")) new PrintWriter(s.getOutputStream(), true).println(listReply);
                    } else {
                        DataInputStream in = new DataInputStream(s.getInputStream());
                        // The head is 82 bytes: 2 leading bytes, the session field, the body
                        // length at 6 to 10, the name in 64 bytes at 10 to 74 and the digest at 74
                        // to 82, since 2 + 4 + 4 + 64 + 8 = 82.
                        byte[] head = new byte[82];
                        in.readFully(head);
                        byte[] body = new byte[ByteUtils.bytesToInt(Arrays.copyOfRange(head, 6, 10))];
                        in.readFully(body);
                        // trim removes the characters up to space, zero bytes included, that fill
                        // out the 64-byte name field.
                        files.put(new String(head, 10, 64, UTF_8).trim(), body);
                        // Only the first file received waits holdFirstReply ms of real time before
                        // its reply.
                        if (files.size() == 1) Thread.sleep(holdFirstReply);
                        // The reply echoes the 8 digest bytes back to the sender.
                        s.getOutputStream().write(head, 74, 8);
                    }
                } catch (Exception e) {
                }
            }).start();
        }

        void close() throws Exception {
            commands.close();
            data.close();
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        wifi = HotspotWifiManager.create(app);
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, wifi);
        WifiHotspot.instance = null;
        // External storage is reported mounted so the screens see it as usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = Files.createTempDirectory("storage").toFile();
        FileBrowserFragment.externalSdPath = FileBrowserFragment.externalStoragePath = folder.getPath();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    private ActivitySend open(int status, String quickUrl) {
        // quick_url carries a file to send once joined, as the join test shows; the other tests
        // pass empty or null.
        Intent intent = new Intent(app, ActivitySend.class).putExtra("status", status).putExtra("quick_url", quickUrl);
        controller = Robolectric.buildActivity(ActivitySend.class, intent).setup();
        // Three seconds on the clock let the screen finish setup and show its first dialog.
        run(3000);
        return controller.get();
    }

    /** Runs the main looper for ms of fake time, at most 20 tasks a step: every scan result starts the next scan. */
    private static void run(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // t runs 0, 20, …, ms and the clock moves on every step but the last, so run(3000) makes
        // 151 steps and advances exactly 3000 ms.
        for (long t = 0; t <= ms; t += 20) {
            for (int i = 0; i < 20 && !looper.isIdle(); i++) looper.runOneTask();
            if (t < ms) ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        }
    }

    private static void until(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds, each moving the clock 20 ms and sleeping 20 ms of real time so that
        // socket threads and looper tasks both progress; about ten seconds before the final assert
        // fails, then run(100) lets the screen handle what finished last.
        for (int i = 0; i < 500 && !done.call(); i++) {
            run(20);
            Thread.sleep(20);
        }
        assertTrue(done.call());
        run(100);
    }

    private static Socket connect(int port) throws Exception {
        for (int i = 0; ; i++) try {
            return new Socket("127.0.0.1", port);
        } catch (ConnectException e) {
            // Up to 102 attempts 50 ms apart, then the last ConnectException is thrown.
            if (i > 100) throw e;
            Thread.sleep(50);
        }
    }

    /** A command line from the other phone to this one's port 8778; returns the reply line. */
    private static String tell(String json) throws Exception {
        try (Socket s = connect(8778)) {
            new PrintWriter(s.getOutputStream(), true).println(json);
            // readLine returns null when the phone closes without answering, which a join command
            // is expected to get.
            return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
        }
    }

    /** A file from the other phone to this one's port 8558, with a right or a wrong digest. */
    private void push(String name, byte[] body, boolean rightDigest) throws Exception {
        File source = new File(folder, "out-" + name);
        Files.write(source.toPath(), body);
        try (Socket s = connect(8558)) {
            OutputStream out = s.getOutputStream();
            out.write(new byte[]{16, 85});
            out.write(ByteUtils.sessionToBytes(1));
            out.write(ByteUtils.intToBytes(body.length));
            out.write(ByteUtils.toFixedBytes(name, 64));
            // A wrong digest puts longToBytes(1) in the digest field, so the received file is
            // expected to end as failed.
            out.write(rightDigest ? ByteUtils.digestPath(source.getPath()) : ByteUtils.longToBytes(1));
            out.write(body);
            new DataInputStream(s.getInputStream()).readFully(new byte[8]);
        }
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Depth first: a view's own text, then its children's in order; views that are neither
        // TextView nor ViewGroup add nothing.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    private String string(int id) {
        return app.getString(id);
    }

    /** Back, then the confirm button of the warning and of the notice that follows it. */
    private void leave(Activity activity) {
        // Each confirm is followed by a second on the clock so the next dialog is showing before
        // it is looked up.
        activity.onBackPressed();
        for (int i = 0; i < 2; i++) {
            ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            run(1000);
        }
    }

    private static boolean closed(int port) {
        // A refused connection means nothing listens on the port any more; a connection that
        // succeeds is closed at once by try-with-resources.
        try (Socket s = new Socket("127.0.0.1", port)) {
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    /** The other phone joins the group; the join snackbar is left to time out. */
    private ActivitySend join(ActivitySend activity) throws Exception {
        // Six seconds first so the group is up and listening before the join command arrives.
        run(6000);
        // A join gets no reply line, so tell returns null.
        assertNull(tell("{\"command\":\"join\",\"phoneName\":\"peer_tag\",\"ip\":\"127.0.0.1\"}"));
        until(() -> texts(activity.findViewById(android.R.id.content)).contains("peer_tag " + string(R.string.join_group)));
        run(3000);
        return activity;
    }

    /** Groups in range, already known to this phone (Robolectric's reconnect would clear the DHCP server address). */
    private void scan(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            results.add(result);
            // Each SSID is also stored as a known network, in quotes as WifiConfiguration keeps
            // SSIDs, so the screen can find an existing configuration.
            WifiConfiguration known = new WifiConfiguration();
            known.SSID = "\"" + ssid + "\"";
            wifi.addNetwork(known);
        }
        // The failure is set only after the loop, so the known networks above are added and any
        // later addNetwork fails.
        shadowOf(wifi).setAddNetworkFailure();
        shadowOf(wifi).setScanResults(results);
        DhcpInfo dhcp = new DhcpInfo();
        // The join tests reach their host through this DHCP server address, so it is set here,
        // before open.
        dhcp.serverAddress = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    private static ListView rows() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.listview_receiver_file);
    }

    @Test
    public void createGroupAcceptsJoinAndLeavingTurnsEverythingOff() throws Exception {
        // Status 2 creates the group: the access point is on and a waiting dialog says so.
        ActivitySend activity = open(2, "");
        assertTrue(wifi.isWifiApEnabled());
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(texts(wait.getWindow().getDecorView()).contains(string(R.string.created_group)));
        wifi.setWifiApEnabled(null, false);
        // The access point is turned off behind the screen. If the screen blocked its main thread
        // waiting for it, run(7000) would stall until the helper thread turns it back on after
        // eight real seconds, and the assertion below would fail.
        CountDownLatch responsive = new CountDownLatch(1);
        new Thread(() -> {
            try {
                if (!responsive.await(8, TimeUnit.SECONDS)) wifi.setWifiApEnabled(null, true);
            } catch (InterruptedException e) {
            }
        }).start();
        run(7000);
        // Releasing the latch makes await return true, so the helper never turns the access point
        // on.
        responsive.countDown();
        assertFalse("the screen does not wait for the access point on its main thread", wifi.isWifiApEnabled());
        // With the access point off, nothing listens for commands on 8778.
        assertTrue(closed(8778));
        wifi.setWifiApEnabled(null, true);
        join(activity);
        // The join hides the waiting dialog, and a list command from another address gets a reply
        // naming the joined peer.
        assertFalse(wait.isShowing());
        assertTrue(tell("{\"command\":\"list\",\"phoneName\":\"x\",\"ip\":\"10.0.0.9\"}").contains("\"peer_tag\""));
        leave(activity);
        assertFalse(wifi.isWifiApEnabled());
        assertTrue(activity.isFinishing());
        // Leaving turns the access point off and finishes the screen; both ports close soon after.
        until(() -> closed(8778) && closed(8558));
    }

    @Test
    public void receivedFilesShowInTheDialogAndAFailedOneIsFailedInHistory() throws Exception {
        // The other phone joins, then sends a good file followed by one whose digest does not
        // match.
        ActivitySend activity = join(open(2, ""));
        push("song.mp3", "good bytes".getBytes(UTF_8), true);
        push("broken.txt", "bad bytes".getBytes(UTF_8), false);
        // Newest first: the failed broken.txt must be row 0 of the receive dialog before the
        // checks go on.
        until(() -> rows() != null && rows().getAdapter() != null && rows().getAdapter().getCount() == 2
                && texts(rows().getAdapter().getView(0, null, rows())).contains(string(R.string.failure_status)));
        View done = rows().getAdapter().getView(1, null, rows());
        assertTrue(texts(done).containsAll(Arrays.asList("song.mp3", string(R.string.complete_status), "(peer_tag)")));
        // Reads ProgressLayout's currentProgress field by reflection; a complete transfer shows
        // 100.
        Field progress = ProgressLayout.class.getDeclaredField("currentProgress");
        progress.setAccessible(true);
        assertEquals(100, progress.get(done.findViewById(R.id.progressLayout)));
        // The .mp3 is stored in the audio directory with exactly the bytes sent.
        assertArrayEquals("good bytes".getBytes(UTF_8), Files.readAllBytes(new File(StorageHelper.getAudioDir(), "song.mp3").toPath()));
        // History records are saved apart from the dialog rows, so their count is awaited on its
        // own.
        until(() -> StorageHelper.loadList(app, "list progress").size() == 2);
        shadowOf(activity).clickMenuItem(R.id.action_history);
        Activity history = Robolectric.buildActivity(ActivityHistory.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView historyRows = history.findViewById(R.id.listview_receiver_file);
        assertTrue(texts(historyRows.getAdapter().getView(0, null, historyRows)).containsAll(Arrays.asList("broken.txt", string(R.string.failure_status))));
        leave(activity);
    }

    @Test
    public void idleGroupIsClosedByTheWatchdogAfterFiveMinutes() throws Exception {
        ActivitySend activity = open(2, "");
        // The group is up after six seconds, and nothing joins or transfers after that.
        run(6000);
        final boolean[] exited = {false};
        SecurityManager system = System.getSecurityManager();
        // Every permission check passes, but System.exit sets the flag and throws, so the
        // watchdog's exit is seen without ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Five minutes pass on the clock at once, and until then steps the looper until the
            // exit is tried.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
            until(() -> exited[0]);
        } finally {
            // The previous security manager comes back even when the wait fails.
            System.setSecurityManager(system);
        }
        // After the watchdog's exit the access point is off and the screen is finishing.
        assertFalse(wifi.isWifiApEnabled());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void joinSendsJoinAndTheSharedFileThenLeavingSendsReject() throws Exception {
        Phone host = new Phone();
        try {
            File shared = new File(folder, "photo.jpg");
            Files.write(shared.toPath(), "picture".getBytes(UTF_8));
            // Only the two GP_ networks fill slots, shown by their last part, alice and bob;
            // HomeWifi is left out and the first phone slot stays invisible.
            scan("GP_samsung_alice", "HomeWifi", "GP_htc_bob");
            // Status 1 opens the joining side; the quick_url file is sent once joined.
            ActivitySend activity = open(1, "file://" + shared.getPath());
            Dialog scanDialog = ShadowDialog.getLatestDialog();
            TextView slot1 = scanDialog.findViewById(R.id.textview_name2), slot2 = scanDialog.findViewById(R.id.textview_name7);
            assertEquals(Arrays.asList("alice", "bob"), Arrays.asList(slot1.getText().toString(), slot2.getText().toString()));
            assertEquals(View.INVISIBLE, scanDialog.findViewById(R.id.device_phone1).getVisibility());
            scanDialog.findViewById(R.id.device_phone2).performClick();
            // The host must get exactly one command line, the join, and photo.jpg with its bytes.
            until(() -> host.files.containsKey("photo.jpg") && host.lines.size() == 1);
            assertTrue(host.lines.get(0).contains("\"command\":\"join\""));
            assertEquals("picture", new String(host.files.get("photo.jpg"), UTF_8));
            assertEquals(string(R.string.connection_success), ShadowToast.getTextOfLatestToast());
            leave(activity);
            // Leaving sends a second line to the host, a reject.
            until(() -> host.lines.size() == 2);
            assertTrue(host.lines.get(1).contains("\"command\":\"reject\""));
            assertTrue(activity.isFinishing());
        } finally {
            host.close();
        }
    }

    @Test
    public void joinThatFindsNoPeerEndsWithAConnectionError() throws Exception {
        // No Phone listens here, so the join reaches no host and ends with an error toast while
        // the screen stays open.
        scan("GP_lg_carol");
        ActivitySend activity = open(1, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.device_phone2).performClick();
        until(() -> string(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void selectionGoesToTheGroupAndIntoHistoryButAnEmptyOneSendsNothing() throws Exception {
        Phone host = new Phone();
        try {
            // The list reply names one group member, and the host holds its reply to the first
            // file six real seconds.
            host.listReply = "[{\"phoneName\":\"me\",\"ip\":\"0.0.0.0\",\"command\":\"join\"}]";
            host.holdFirstReply = 6000;
            Files.write(new File(folder, "a.pdf").toPath(), "first".getBytes(UTF_8));
            Files.write(new File(folder, "b.txt").toPath(), "second".getBytes(UTF_8));
            // a.pdf, b.txt and seven more make nine files in the folder, the count the Send button
            // shows.
            for (int i = 0; i < 7; i++) Files.write(new File(folder, "c" + i + ".txt").toPath(), "more".getBytes(UTF_8));
            scan("GP_sony_dave");
            ActivitySend activity = open(1, null);
            ShadowDialog.getLatestDialog().findViewById(R.id.device_phone2).performClick();
            until(() -> host.lines.size() == 1);
            // The file browser is fragment index 6; clicking each row of its list selects all nine
            // files.
            android.app.Fragment browser = activity.getFragmentManager().getFragments().get(6);
            ListView list = browser.getView().findViewById(R.id.list_filechooser);
            for (int i = 0; i < list.getAdapter().getCount(); i++) list.performItemClick(null, i, i);
            TextView send = browser.getView().findViewById(R.id.send_butt);
            assertEquals("Send(9)", send.getText().toString());
            send.performClick();
            // Nine files at the host and nine history records; the host's second line, a list
            // command, came before them.
            until(() -> host.files.size() == 9 && StorageHelper.loadList(app, "list progress").size() == 9);
            assertTrue(host.lines.get(1).contains("\"command\":\"list\""));
            assertEquals("first", new String(host.files.get("a.pdf"), UTF_8));
            // The first saved record has status 1, complete, even though the host held the first
            // reply six seconds.
            assertEquals(1, StorageHelper.loadList(app, "list progress").get(0).getStatus());
            // An empty selection still sends a command, the host's third line, but no file and no
            // record: half a second later both counts are still nine.
            activity.addAll(new ArrayList<FileItem>());
            until(() -> host.lines.size() == 3);
            Thread.sleep(500);
            assertEquals(9, host.files.size());
            assertEquals(9, StorageHelper.loadList(app, "list progress").size());
            leave(activity);
        } finally {
            host.close();
        }
    }

    private Activity invite() {
        return Robolectric.buildActivity(ActivityInvite.class).setup().get();
    }

    @Test
    public void inviteOpensShareAppBluetoothAndTheShareSheet() {
        Activity invite = invite();
        // The app's installed package file is what each share path sends.
        String apk = app.getApplicationInfo().sourceDir;
        invite.findViewById(R.id.image_wifi_share).performClick();
        assertEquals(ActivityShareApp.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
        invite.findViewById(R.id.image_bluetooth_share).performClick();
        Intent blue = shadowOf(invite).getNextStartedActivity();
        assertEquals(ActivitySendBlue.class.getName(), blue.getComponent().getClassName());
        assertEquals(apk, blue.getStringExtra("file send"));
        invite.findViewById(R.id.button_more_sharing).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose stream is the package file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(apk)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void bluetoothTileSendsTheApkThroughBluetooth() {
        Activity invite = invite();
        invite.findViewById(R.id.image_bluetooth_share).performClick();
        // The Bluetooth screen starts a send aimed at the Bluetooth package during setup and
        // finishes itself.
        Activity blue = Robolectric.buildActivity(ActivitySendBlue.class, shadowOf(invite).getNextStartedActivity()).setup().get();
        Intent sent = shadowOf(blue).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.android.bluetooth", sent.getPackage());
        assertEquals(Uri.fromFile(new File(app.getApplicationInfo().sourceDir)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(blue.isFinishing());
    }

    @Test
    public void shareAppTurnsOnTheShareAccessPointAndServesTheApkAtTheLink() throws Exception {
        ActivityShareApp share = Robolectric.buildActivity(ActivityShareApp.class).setup().get();
        // The access point is checked only after the dialog's button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_button_clean).performClick();
        assertTrue(wifi.isWifiApEnabled());
        assertTrue(wifi.getWifiApConfiguration().SSID.startsWith("Share_"));
        TextView link = share.findViewById(R.id.text_link_download), host = share.findViewById(R.id.text_host_name);
        // The link text is awaited until it ends with the port, then must hold the local address
        // and port 8338.
        until(() -> link.getText().toString().endsWith(":8338"));
        assertEquals("http://" + LocalAddress.getAddress().getHostAddress() + ":8338", link.getText().toString());
        assertEquals(wifi.getWifiApConfiguration().SSID, host.getText().toString());
        // A plain HTTP GET on port 8338 returns the installed package byte for byte.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8338/").openConnection();
        try (InputStream in = http.getInputStream()) {
            assertArrayEquals(Files.readAllBytes(new File(app.getApplicationInfo().sourceDir).toPath()), in.readAllBytes());
        }
        // The home item and Back each turn the access point off and finish; a fresh screen is
        // built so Back is checked alone.
        shadowOf(share).clickMenuItem(android.R.id.home);
        assertFalse(wifi.isWifiApEnabled());
        assertTrue(share.isFinishing());
        share = Robolectric.buildActivity(ActivityShareApp.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_button_clean).performClick();
        assertTrue(wifi.isWifiApEnabled());
        share.onBackPressed();
        assertFalse(wifi.isWifiApEnabled());
        assertTrue(share.isFinishing());
    }
}
