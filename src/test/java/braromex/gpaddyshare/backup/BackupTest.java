/*
 * End-to-end Robolectric tests of the backup screen: one phone sends chosen categories (apps,
 * photos, SMS, contacts, call log) over loopback sockets, and the receiving side restores them.
 * Phone data lives in Store, a content provider registered for the contacts, sms, call_log and
 * media authorities; it maps each URI to a table of an in-memory SQLite database. Tests seed that
 * data with insert and read it back with rows. The other phone is a SocketListener and a
 * CommandServer started by startPeer, whose callbacks record arrivals in the synchronized list
 * peer; tearDown stops them and any servers the app left in ShareApplication. Work runs on real
 * threads as well as the main looper, so tests wait with until, which alternately idles the looper
 * and sleeps before asserting.
 */
package braromex.gpaddyshare.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import braromex.gpaddyshare.activity.ActivitySetting;
import braromex.gpaddyshare.activity.BackupActivity;
import braromex.gpaddyshare.callback.RecordCallback;
import braromex.gpaddyshare.callback.SelectionCallback;
import braromex.gpaddyshare.dialog.image.ImageDialog;
import braromex.gpaddyshare.file.FileItem;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.main.ShareApplication;
import braromex.gpaddyshare.model.Command;
import braromex.gpaddyshare.model.FileInfo;
import braromex.gpaddyshare.model.FileSelection;
import braromex.gpaddyshare.model.MediaItem;
import braromex.gpaddyshare.model.TransferRecord;
import braromex.gpaddyshare.net.CommandServer;
import braromex.gpaddyshare.net.ListRequestThread;
import braromex.gpaddyshare.net.SendTask;
import braromex.gpaddyshare.net.SocketListener;
import braromex.gpaddyshare.settings.WifiHotspot;
import braromex.gpaddyshare.standin.HotspotWifiManager;
import braromex.gpaddyshare.util.BackupHelper;
import braromex.gpaddyshare.util.ByteUtils;
import braromex.gpaddyshare.util.StorageHelper;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /** The phone's contacts, SMS, call-log and media stores: one SQLite table per URI path. */
    public static class Store extends ContentProvider {
        /**
         * Robolectric creates the provider instance itself, so the tests and the provider share
         * the database through this static field; setUp replaces it with a fresh in-memory
         * database before each test.
         */
        static SQLiteDatabase db;

        static String table(Uri uri) { return (uri.getAuthority() + uri.getPath()).replaceAll("\\W", "_"); }
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
            try {
                // An empty column array is passed as null, which selects every column.
                return db.query(table(uri), cols == null || cols.length == 0 ? null : cols, where, args, null, null, order);
            } catch (RuntimeException e) {
                // A failing query, such as one on a table or column that was never created, yields
                // an empty cursor with the requested columns instead of an exception.
                return new MatrixCursor(cols == null ? new String[0] : cols);
            }
        }

        public Uri insert(Uri uri, ContentValues values) {
            for (String key : values.keySet()) {
                try {
                    // The table is created with the first key as its only column; the ALTER then
                    // adds each key, and the SQLiteException it throws when the column already
                    // exists is swallowed, so the schema grows to fit whatever keys are inserted.
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + table(uri) + " (\"" + key + "\")");
                    db.execSQL("ALTER TABLE " + table(uri) + " ADD COLUMN \"" + key + "\"");
                } catch (SQLiteException columnExists) { }
            }
            // insertOrThrow returns the new row id, which is appended to the URI the way a row URI
            // is formed.
            return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
        }

        /**
         * Update and delete change nothing and report 0 rows.
         */
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public String getType(Uri uri) { return null; }
    }

    private Application app;
    private HotspotWifiManager wifi;
    /**
     * Synchronized because the peer's callbacks add to it from server threads while the test
     * thread reads it.
     */
    private final List<String> peer = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The peer's servers, kept so tearDown can stop them.
     */
    private SocketListener peerFiles;
    private CommandServer peerCommands;
    /**
     * Kept so a test can drive the backup screen's lifecycle after open.
     */
    private ActivityController<BackupActivity> screen;

    private static ContentValues row(Object... pairs) {
        ContentValues values = new ContentValues();
        // Pairs alternate column name and value, and every value is stored as its string form; an
        // odd count throws an ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        return values;
    }

    private void insert(String uri, Object... pairs) { app.getContentResolver().insert(Uri.parse(uri), row(pairs)); }

    /** Each row of the table as its columns joined by spaces, e.g. rows("sms_", "address, body"). */
    private static List<String> rows(String table, String columns) {
        List<String> rows = new ArrayList<>();
        // Each ", " becomes an SQL concatenation, so rows("sms_", "address, body") runs SELECT
        // address || ' ' || body FROM sms_; a missing table gives an empty list, and a NULL in any
        // column makes that row null.
        try (Cursor c = Store.db.rawQuery("SELECT " + columns.replace(", ", " || ' ' || ") + " FROM " + table, null)) {
            while (c.moveToNext()) rows.add(c.getString(0));
        } catch (SQLiteException noTable) { }
        return rows;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // One provider class serves all four authorities, which are given separated by semicolons.
        Robolectric.setupContentProvider(Store.class, "com.android.contacts;sms;call_log;media");
        // A new database per test, created before the seed rows below are inserted.
        Store.db = SQLiteDatabase.create(null);
        wifi = HotspotWifiManager.create(app);
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, wifi);
        // Static state the app keeps between screens is cleared so nothing from an earlier test
        // carries over.
        WifiHotspot.instance = null;
        ShareApplication.fileReceiver = null;
        ShareApplication.sessionManager = null;
        // External storage must report mounted for the app's storage paths and the photo in
        // addPhoto to be usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Three SMS rows: the second has type 2 and the third is unread; the send test expects all
        // three in the SMS count.
        insert("content://sms/", "_id", 1, "address", "0901111111", "body", "hi", "date", 1700000000000L, "type", 1, "read", 1, "error_code", 0, "sub_id", 1);
        insert("content://sms/", "_id", 2, "address", "+84901111111", "body", "ok", "date", 1700000100000L, "type", 2, "read", 1, "error_code", 0, "sub_id", 1);
        insert("content://sms/", "_id", 3, "address", "0902222222", "body", "ad", "date", 1700000200000L, "type", 1, "read", 0, "error_code", 0, "sub_id", 1);
        insert("content://com.android.contacts/contacts", "_id", 1, "display_name", "Ann", "has_phone_number", 1);
        insert("content://com.android.contacts/data/phones", "contact_id", 1, "data1", "0901111111");
        insert("content://call_log/calls", "_id", 1, "number", "0901111111", "date", 1700000300000L, "type", 2, "name", "Ann");
        // The second call's number has no contact and an empty name; the two calls give the
        // history count of 2.
        insert("content://call_log/calls", "_id", 2, "number", "0903333333", "date", 1700000400000L, "type", 3, "name", "");
    }

    @After
    public void tearDown() {
        // Stopping every server closes its sockets before the next test starts the same servers
        // again.
        if (peerFiles != null) peerFiles.stopListening();
        if (peerCommands != null) peerCommands.shutdown();
        if (ShareApplication.fileReceiver != null) ShareApplication.fileReceiver.stopListening();
        if (ShareApplication.sessionManager != null) ShareApplication.sessionManager.shutdown();
    }

    private void until(Callable<Boolean> done) throws Exception {
        // At most 300 rounds, each idling 50 ms of looper time and sleeping 20 ms of real time;
        // the final assertion shows what the peer received when the wait runs out.
        for (int i = 0; i < 300 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(peer.toString(), done.call());
    }

    private static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /**
     * True only when every listed view shows exactly the text; with no ids it is true.
     */
    private static boolean shows(View root, String text, int... ids) {
        for (int id : ids) if (!text(root, id).equals(text)) return false;
        return true;
    }

    /** Settings → Backup. */
    private BackupActivity open() {
        // The backup screen is reached through settings and built from the intent that settings
        // started, so it gets the same extras as in the app.
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        settings.findViewById(R.id.text_backup).performClick();
        Intent backup = shadowOf(settings).getNextStartedActivity();
        screen = Robolectric.buildActivity(BackupActivity.class, backup).setup();
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    /** The other phone: its file and command servers on loopback. */
    private void startPeer() throws Exception {
        peerFiles = new SocketListener(app);
        peerFiles.setCallback(new RecordCallback() {
            // Each arrival is recorded as title=path, which later checks search for.
            public void onReceived(FileItem item) { peer.add(item.getTitle() + "=" + item.getPath()); }
            public void onProgress(FileItem item) { }
            public void onStart(FileItem item) { }
            public void onFailed(FileItem item) { peer.add("failed " + item.getTitle()); }
            public Command findItem(String ip) { return null; }
        });
        peerFiles.start();
        peerCommands = new CommandServer(app);
        peerCommands.setListener(new SelectionCallback() {
            // A join command from the sending side is recorded as join plus the phone name, which
            // connectToPeer waits for.
            public void select(Command item) { peer.add("join " + item.getPhoneName()); }
            public void deselect(Command item) { }
            public List<Command> getItems() { return null; }
        });
        peerCommands.start();
        // Gives the server threads time to open their sockets before anything connects.
        Thread.sleep(300);
    }

    /** Send → the radar shows the receiving phone → a tap connects (answersLate: after a failed try) → the category tiles load. */
    private GridView connectToPeer(BackupActivity activity, boolean answersLate) throws Exception {
        // With answersLate, the peer starts only after the first connection attempt has failed.
        if (!answersLate) startPeer();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007F; // the access point's address: 127.0.0.1
        shadowOf(wifi).setDhcpInfo(dhcp);
        // No scan results at first, so the radar starts empty.
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
        activity.findViewById(R.id.fragment_button_send).performClick();
        ShadowLooper.idleMainLooper();
        ScanResult found = new ScanResult();
        found.SSID = "GP_samsung_peer";
        shadowOf(wifi).setScanResults(Arrays.asList(found));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // the scan receiver scans again on each result, which Robolectric answers at once: run task by task, then clear
        View phone = activity.findViewById(R.id.device_phone1);
        // Runs single tasks, at most 50, until the first device view is tagged with the Command
        // built from the scan result.
        for (int i = 0; i < 50 && phone.getTag() == null; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("GP_samsung_peer", ((Command) phone.getTag()).getName());
        // Counts threads started so far, so the late case can check that retries do not keep
        // starting threads.
        long threads = ManagementFactory.getThreadMXBean().getTotalStartedThreadCount();
        phone.performClick();
        // Emptying the results stops further scans from finding the peer again.
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
        if (answersLate) { // the first try fails at once; the retry waits a second, on the UI thread
            Thread.sleep(1000);
            // Fewer than 10 new threads in that second are allowed.
            long tries = ManagementFactory.getThreadMXBean().getTotalStartedThreadCount() - threads;
            assertTrue(tries + " threads", tries < 10);
            startPeer();
        }
        // Connected once the category grid has its adapter and the peer has logged the join.
        until(() -> activity.findViewById(R.id.grid_view_title) != null
                && ((GridView) activity.findViewById(R.id.grid_view_title)).getAdapter() != null
                && peer.toString().contains("join "));
        return (GridView) activity.findViewById(R.id.grid_view_title);
    }

    /**
     * A null convertView builds a fresh tile from the adapter, so it reflects the adapter's
     * current counts rather than what is drawn.
     */
    private static View tile(GridView grid, int position) { return grid.getAdapter().getView(position, null, grid); }

    private static String file(String suffix, byte[] content) throws Exception {
        // A temporary file holding the content; only its path is returned.
        File file = File.createTempFile("backup", suffix);
        Files.write(file.toPath(), content);
        return file.getPath();
    }

    /** Two installed apps with their package files (the app under test has none under Robolectric). */
    private void installNotesApps() throws Exception {
        for (String label : new String[]{"Notes", "Memo"}) {
            PackageInfo notes = new PackageInfo();
            notes.packageName = "com.example." + label.toLowerCase();
            notes.applicationInfo = new ApplicationInfo();
            notes.applicationInfo.packageName = notes.packageName; notes.applicationInfo.nonLocalizedLabel = label;
            // Each app gets a real 30000-byte package file, so it can be sent as a file.
            notes.applicationInfo.sourceDir = file(".apk", new byte[30000]);
            shadowOf(app.getPackageManager()).installPackage(notes);
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = notes.packageName; launcher.activityInfo.name = "Main";
            // A launcher entry per package lets a launcher-intent query return these apps.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(notes.packageName), launcher);
        }
    }

    /** A photo in the album Camera. */
    private void addPhoto() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg");
        // mkdirs must create the folder, so the assertion fails if it already exists.
        assertTrue(photo.getParentFile().mkdirs());
        Files.write(photo.toPath(), new byte[20000]);
        // The media row points at the written file and carries the album name Camera.
        insert("content://media/external/images/media", "_id", 1, "_data", photo.getPath(), "_display_name", "beach.jpg", "_size", 20000,
                "bucket_display_name", "Camera", "date_added", 1700000000);
    }

    /** Timer threads started since before that still run. */
    private static List<Thread> newTimers(Set<Thread> before) {
        List<Thread> timers = new ArrayList<>();
        // java.util.Timer names its threads Timer- followed by a number; only those absent from
        // the earlier snapshot count.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-") && !before.contains(t)) timers.add(t);
        return timers;
    }

    @Test
    public void sendChosenCategoriesToPeerWithProgress() throws Exception {
        installNotesApps();
        addPhoto();
        BackupActivity activity = open();
        GridView grid = connectToPeer(activity, false);
        String[] counts = new String[9];
        // Each tile's category name and details label, read in grid order.
        for (int i = 0; i < 9; i++) counts[i] = text(tile(grid, i), R.id.text_name_category) + " " + text(tile(grid, i), R.id.button_detail);
        assertEquals(Arrays.asList("app Details (3)", "image Details (1)", "music Details (0)", "video Details (0)", "document Details (0)",
                "compress Details (0)", "sms Details (3)", "contact Details (1)", "history Details (2)"), Arrays.asList(counts));
        // Tapping tiles 0, 6, 7 and 8 selects the app, SMS, contact and history categories in
        // full.
        for (int i : new int[]{0, 6, 7, 8}) grid.performItemClick(null, i, 0);
        // A snapshot of live threads before any chooser opens, for newTimers.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        for (int i = 0; i < 9; i++) {
            tile(grid, i).findViewById(R.id.button_detail).performClick();
            Dialog chooser = ShadowDialog.getLatestDialog();
            assertTrue(chooser.isShowing());
            if (i == 1) { // the grid fills in the thumbnail; the photo keeps its album
                MediaItem photo = ((ImageDialog) chooser).getSelected().get(0);
                until(() -> photo.getThumbnailUri().startsWith("file://"));
                assertEquals("Camera", photo.getAlbum());
            }
            // Tapping a row in a chooser takes it out of the selection, so app goes from 3 to 2,
            // SMS from 3 to 2 and history from 2 to 1; history taps row 1 instead of row 0.
            if (i == 0 || i == 6 || i == 8) {
                // The app chooser is a grid; the SMS and history choosers are lists.
                AdapterView<?> rows = chooser.findViewById(i == 0 ? R.id.grid_backup_file : R.id.listview_backup_file);
                rows.performItemClick(null, i == 8 ? 1 : 0, 0);
            }
            chooser.findViewById(R.id.button_submit).performClick();
        }
        until(() -> newTimers(threads).isEmpty()); // the choosers' loaders stop once all is loaded
        assertEquals("Details (2)", text(tile(grid, 0), R.id.button_detail));
        assertEquals("Details (2)", text(tile(grid, 6), R.id.button_detail));
        assertEquals("Details (1)", text(tile(grid, 8), R.id.button_detail));

        activity.findViewById(R.id.button_start_backup).performClick();
        // Six entries: the join, two package files and one file each for SMS, contacts and call
        // log.
        until(() -> peer.size() == 6);
        View progress = activity.findViewById(R.id.layout_sms).getRootView();
        // The app row counts two files, while each of the other rows counts its single file.
        until(() -> shows(progress, "Sent(1)", R.id.button_cancel_sms, R.id.button_cancel_contact, R.id.button_cancel_history)
                && shows(progress, "Sent(2)", R.id.button_cancel_app));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the rows' delayed set-up keeps what they show
        assertTrue(shows(progress, "Sent(1)", R.id.button_cancel_sms, R.id.button_cancel_contact, R.id.button_cancel_history));
        assertEquals("Sent(2)", text(progress, R.id.button_cancel_app));
        assertEquals(activity.getString(R.string.export_title), text(progress, R.id.text_title_progress));
        String sms = null;
        // substring(17) drops the 17-character title and its equals sign, leaving the received
        // path that loadSms reads; the two messages left selected come back.
        for (String got : peer) if (got.startsWith("sampleco-sms.sms=")) sms = got.substring(17);
        List<TransferRecord> sent = BackupHelper.loadSms(sms);
        assertEquals(2, sent.size());
        assertTrue(peer.toString(), peer.toString().contains("Notes.apk=") && peer.toString().contains("Memo.apk="));
    }

    /** Receive → the access point goes on, the waiting screen shows, a sender joins. */
    private BackupActivity receiver() throws Exception {
        BackupActivity activity = open();
        activity.findViewById(R.id.fragment_button_receive).performClick();
        // The receive button has to start both servers and show the waiting screen before a sender
        // can join.
        until(() -> ShareApplication.fileReceiver != null && ShareApplication.sessionManager != null
                && activity.findViewById(R.id.button_cancel_waiting) != null);
        Thread.sleep(300);
        // Receiving turns on the access point.
        assertTrue(wifi.isWifiApEnabled());
        // run() is called directly, so the list request and join from the loopback sender happen
        // on the test thread before the wait for the sender icon.
        new ListRequestThread(sender(null), sender("join"), null).run();
        View senderIcon = activity.findViewById(R.id.image_phone_connect);
        until(() -> senderIcon.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static Command sender(String command) {
        Command sender = new Command();
        sender.setCommand(command); sender.setIp("127.0.0.1"); sender.setPhoneName("samsung_bob");
        return sender;
    }

    /** The sending phone pushes one file as BackupManager does. */
    private static void push(String path, String name) {
        // The model FileItem, not the file-package class the peer callback uses.
        braromex.gpaddyshare.model.FileItem file = new braromex.gpaddyshare.model.FileItem();
        file.setPath(path);
        file.setName(name);
        // Calling run() directly sends the file synchronously over session 1 to the loopback
        // address.
        SendTask task = new SendTask(sender(null), 1);
        task.setFile(file);
        task.run();
    }

    @Test
    public void receiveRestoresSmsContactsAndCallLog() throws Exception {
        Store.db.execSQL("ALTER TABLE sms_ DROP COLUMN sub_id"); // this phone's SMS table has no SIM column
        Store.db.execSQL("CREATE TABLE com_android_contacts_data (_id INTEGER PRIMARY KEY)"); // and a data row 7 of its own
        insert("content://com.android.contacts/data", "_id", 7, "mimetype", "vnd.android.cursor.item/name", "data1", "Ann");
        BackupActivity activity = receiver();
        TransferRecord sms = new TransferRecord();
        sms.setAddress("0904444444"); sms.setBody("see you"); sms.setTimestamp(1700000500000L);
        // The SMS JSON is written to a file, and that file's path is pushed under the backup's
        // name.
        push(BackupHelper.writeSmsJson(Arrays.asList(sms)), "sampleco-sms.sms");
        // Later pushes go on only once the first file has brought up the progress screen.
        until(() -> activity.findViewById(R.id.layout_sms) != null); // the UI thread shows the progress screen
        FileInfo call = new FileInfo(); // a call from a number that is not in the contacts: no name
        call.setNumber("0904444444"); call.setDate(1700000600000L); call.setType(1);
        push(BackupHelper.writeCallLogJson(Arrays.asList(call)), "sampleco-history.history");
        FileSelection contact = new FileSelection();
        // The id 7 matches the data row the test created for this phone.
        contact.setName("Bob"); contact.setId("7"); contact.addPhone("0904444444"); contact.addEmail("bob@example.com");
        push(BackupHelper.writeContactsJson(Arrays.asList(contact)), "sampleco-contact.contact");
        push(file(".jpg", new byte[20000]), "photo.jpg");

        // Restoring SMS first asks to become the default SMS app; the next line grants that so the
        // restore can go on.
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // Three seeded messages plus the restored one.
        until(() -> rows("sms_", "body").size() == 4);
        List<String> messages = rows("sms_", "address, body, date, type");
        // The restored message keeps its address, body and timestamp, with type 1.
        assertTrue(messages.toString(), messages.contains("0904444444 see you 1700000500000 1"));
        List<String> calls = rows("call_log_calls", "number, date, type");
        assertTrue(calls.toString(), calls.contains("0904444444 1700000600000 1"));
        List<String> data = rows("com_android_contacts_data", "mimetype, data1");
        // The contact restore writes separate name, phone and email data rows, each with its own
        // mimetype.
        assertTrue(data.toString(), data.contains("vnd.android.cursor.item/name Bob"));
        assertTrue(data.toString(), data.contains("vnd.android.cursor.item/phone_v2 0904444444"));
        assertTrue(data.toString(), data.contains("vnd.android.cursor.item/email_v2 bob@example.com"));
        View progress = activity.findViewById(R.id.layout_sms).getRootView();
        until(() -> shows(progress, "Received(1)", R.id.button_cancel_sms, R.id.button_cancel_history, R.id.button_cancel_contact, R.id.button_cancel_image));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the rows' delayed set-up keeps what they show
        assertTrue(shows(progress, "Received(1)", R.id.button_cancel_sms, R.id.button_cancel_history, R.id.button_cancel_contact, R.id.button_cancel_image));
    }

    @Test
    public void unreadableBackupFileFailsItsRowAndWritesNothing() throws Exception {
        BackupActivity activity = receiver();
        // The photo brings up the progress screen before the history file arrives.
        push(file(".jpg", new byte[20000]), "photo.jpg");
        until(() -> activity.findViewById(R.id.layout_history) != null);
        // The history JSON is cut off after its first key, so parsing it fails.
        push(file(".history", "[{\"number\":".getBytes()), "sampleco-history.history");
        until(() -> activity.findViewById(R.id.layout_history) != null
                && text(activity.findViewById(R.id.layout_history), R.id.button_cancel_history).equals("Failed"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Failed", text(activity.findViewById(R.id.layout_history), R.id.button_cancel_history));
        // Only the two seeded calls remain; the failed file added none.
        assertEquals(2, rows("call_log_calls", "number").size());
    }

    @Test
    public void leavingWhileAFileArrivesClosesQuietly() throws Exception {
        BackupActivity activity = receiver();
        push(file(".jpg", new byte[20000]), "photo.jpg");
        until(() -> activity.findViewById(R.id.layout_picture) != null);
        // The header and file name are written by hand, but far fewer bytes follow than the 20000
        // announced, so the transfer stays open.
        try (Socket s = new Socket("127.0.0.1", 8558)) { // half a video: its row is set up 1.5 s later
            OutputStream out = s.getOutputStream();
            out.write(new byte[]{16, 85});
            out.write(ByteUtils.sessionToBytes(1));
            out.write(ByteUtils.intToBytes(20000));
            out.write(ByteUtils.toFixedBytes("clip.mp4", 64));
            out.write(new byte[8 + 100]);
            // About half a second of real time with the looper drained, letting the receiver start
            // on the partial file.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // The screen is torn down while the file is still arriving; the test passes if nothing
            // throws during this and the following idle.
            screen.pause().stop().destroy();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
    }

    @Test
    public void aPeerThatAnswersLateIsRetriedEverySecond() throws Exception {
        BackupActivity activity = open();
        connectToPeer(activity, true);
        // The retry message appears as a toast.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.retry_connection)));
    }

    @Test
    public void unwritableBackupFolderStillSendsThePhotos() throws Exception {
        addPhoto();
        BackupActivity activity = open();
        GridView grid = connectToPeer(activity, false);
        File folder = new File(StorageHelper.getOtherDir()); // where the SMS, contact and call-log files go: not writable
        // The folder is replaced by a plain file with the same path, so nothing can be written
        // inside it.
        assertTrue(folder.delete() && folder.createNewFile());
        // Only the photo category is selected.
        grid.performItemClick(null, 1, 0);
        tile(grid, 1).findViewById(R.id.button_detail).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_submit).performClick();
        activity.findViewById(R.id.button_start_backup).performClick();
        // The photo still reaches the peer.
        until(() -> peer.toString().contains("beach.jpg="));
    }

    @Test
    public void emptySelectionSendsNothing() throws Exception {
        BackupActivity activity = open();
        connectToPeer(activity, false);
        activity.findViewById(R.id.button_start_backup).performClick();
        // Two seconds of looper time and one real second give any send time to happen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(1000);
        // Only the join entry arrived, so nothing was sent.
        assertEquals(1, peer.size());
        // The progress screen still opens even with an empty selection.
        assertTrue(activity.findViewById(R.id.layout_sms) != null);
    }
}
