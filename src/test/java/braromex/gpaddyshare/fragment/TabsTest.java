/*
 * Drives ActivitySend under Robolectric on a prepared phone that phone builds before each activity
 * starts: media rows served by MediaRows, one installed launcher app and small files on external
 * storage. Tabs are reached through the pager's fragment tags, and their lists are found by a
 * depth-first view search. Rows are tapped, long-pressed through the adapter's listener, or held
 * with real touch events. The tests check selection and the send bar on seven tabs, the item
 * sheet's entries, deletion and uninstall with a reload, and the album grid's hand-off to an image
 * fragment. Each step that posts work is followed by idling the main looper before asserting.
 */
package braromex.gpaddyshare.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import braromex.gpaddyshare.activity.ActivitySend;
import braromex.gpaddyshare.activity.ActivitySendBlue;
import braromex.gpaddyshare.activity.ActivitySetting;
import braromex.gpaddyshare.adapter.FileGridAdapter;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.fragment.manage.AlbumFragment;
import braromex.gpaddyshare.fragment.manage.FileBrowserFragment;
import braromex.gpaddyshare.fragment.manage.ImageFragment;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.model.PeerInfo;
import braromex.gpaddyshare.settings.WifiHotspot;
import braromex.gpaddyshare.standin.HotspotWifiManager;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivitySend activity;

    /**
     * Creates or overwrites a 2048-byte file of zeros under external storage, first making any
     * missing parent folders.
     */
    static File file(String path) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[2048]); }
        return f;
    }

    /** The phone: media rows of five files, one installed app, files on external storage. */
    public static void phone(Application app) throws Exception {
        // Storage must read as mounted, and AsyncTask background work then runs on the calling
        // thread at execute time rather than on a pool.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FileBrowserFragment.externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // These are the only extension mappings registered; an extension not listed here, such as
        // pptx below, has no MIME type.
        String[][] mimes = {{"pdf", "application/pdf"}, {"zip", "application/zip"}, {"rar", "application/rar"}, {"jpg", "image/jpeg"}};
        for (String[] m : mimes) shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(m[0], m[1]);
        // The rows are static and outlive a test, so they are cleared before the six files are
        // added.
        MediaRows.rows.clear();
        MediaRows.add("images", file("DCIM/Camera/cat.jpg"), "image/jpeg", "Camera");
        MediaRows.add("images", file("DCIM/Trip/sea.jpg"), "image/jpeg", "Trip");
        MediaRows.add("video", file("Movies/trip.mp4"), "video/mp4", "Movies");
        MediaRows.add("audio", file("Music/song.mp3"), "audio/mpeg", "Music");
        MediaRows.add("file", file("Documents/report.pdf"), "application/pdf", "Documents");
        MediaRows.add("file", file("Download/photos.zip"), "application/zip", "Download");
        // Registering under the media authority sends MediaStore queries to these rows.
        Robolectric.buildContentProvider(MediaRows.class).create("media");
        // sourceDir points to a real file created here, not to a missing path.
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        notes.applicationInfo.sourceDir = file("apps/notes.apk").getPath();
        shadowOf(app.getPackageManager()).installPackage(notes);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = notes.packageName;
        main.activityInfo.name = "com.example.notes.Main";
        // A launcher activity for the package lets a launch intent for Notes resolve; a later test
        // expects an open intent aimed at this package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(notes.packageName), main);
    }

    @Before
    public void setUp() throws Exception {
        // The Wi-Fi service is replaced with one that has no scan results before anything asks for
        // it, and the WifiHotspot singleton is cleared so that no instance from an earlier test is
        // reused.
        HotspotWifiManager wifi = HotspotWifiManager.create(app);
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, wifi);
        shadowOf(wifi).setScanResults(new ArrayList<>());
        WifiHotspot.instance = null;
        phone(app);
        // setup creates, starts and resumes the activity and makes it visible; idling afterwards
        // runs the work that start-up posted.
        activity = Robolectric.buildActivity(ActivitySend.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View tab(int position) {
        // The tag follows the form FragmentPagerAdapter gives its pages, android:switcher:pager
        // id:position; if the pager has made no fragment for that position, there is no fragment
        // and this call fails.
        return activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.sender_pager + ":" + position).getView();
    }

    public static AdapterView<?> list(View root) {
        // Depth-first search, root included, that returns the first AdapterView it finds, or null
        // when there is none.
        if (root instanceof AdapterView) return (AdapterView<?>) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                AdapterView<?> found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        // Every adapter item must be a FileItem; the names come back in adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((FileItem) list.getAdapter().getItem(i)).getName());
        return names;
    }

    static void tap(AdapterView<?> list, String name, boolean longPress) {
        // The name must be in the list, since indexOf gives -1 otherwise and the row lookup then
        // fails.
        tap(list, names(list).indexOf(name), longPress);
    }

    static void tap(AdapterView<?> list, int i, boolean longPress) {
        // The adapter builds the row view fresh rather than taking it from the screen, so this
        // works for rows out of view. A long press calls the list's listener directly and needs
        // one to be set.
        View row = list.getAdapter().getView(i, null, list);
        if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
        else list.performItemClick(row, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held on row i of tab t until the long press, then lifted. */
    private void hold(int t, AdapterView<?> list, int i) {
        ((ViewPager) activity.findViewById(R.id.sender_pager)).setCurrentItem(t);
        // Switching to tab t and letting 100 ms pass puts its list on screen and lays it out, so
        // row i must be among the visible children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        // The touch lands at the row's centre, in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the tap timeout plus the long-press timeout, with 100 ms to spare, lets the
        // list fire its long press. The finger is then lifted at the same point, so any item click
        // that follows would show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tabs 0 to 6 should show Notes, cat.jpg, trip.mp4, song.mp3, report.pdf, photos.zip and,
     * inside Documents, report.pdf. On each tab, one tap shows the send bar with a count ending in
     * (1), and a second tap hides it again. A send after a fresh selection hides the bar, and the
     * next tap must bring it back.
     */
    @Test
    public void sevenTabsListThePhoneAndSelectionShowsSendBar() {
        String[] expected = {"Notes", "cat.jpg", "trip.mp4", "song.mp3", "report.pdf", "photos.zip", "report.pdf"};
        for (int t = 0; t < 7; t++) {
            View tab = tab(t);
            AdapterView<?> list = list(tab);
            // Tab 6 opens at the storage root, so the top folders are checked and Documents is
            // entered before its file is looked up.
            if (t == 6) {
                assertTrue(names(list).toString(), names(list).containsAll(List.of("DCIM", "Documents", "Download", "Movies", "Music")));
                tap(list, "Documents", false);
            }
            int item = names(list).indexOf(expected[t]);
            assertTrue("tab " + t + " " + names(list), item >= 0);
            View bar = tab.findViewById(R.id.send_part);
            assertNotEquals(View.VISIBLE, bar.getVisibility());
            tap(list, item, false);
            assertEquals("tab " + t, View.VISIBLE, bar.getVisibility());
            assertTrue(((Button) tab.findViewById(R.id.send_butt)).getText().toString().endsWith("(1)"));
            tap(list, item, false);
            assertNotEquals("tab " + t + " empty selection", View.VISIBLE, bar.getVisibility());
            tap(list, item, false);
            tab.findViewById(R.id.send_butt).performClick();
            assertNotEquals(View.VISIBLE, bar.getVisibility());
            tap(list, item, false);
            assertEquals("tab " + t + " after a send", View.VISIBLE, bar.getVisibility());
        }
        // Both image rows, cat.jpg and sea.jpg, appear on the images tab, even though each is in
        // its own bucket.
        assertEquals(2, names(list(tab(1))).size());

        FileItem slides = new FileItem();
        slides.setName("slides.pptx");
        // The second cell reuses the first cell's view, and slides.pptx has no MIME mapping; the
        // assertion checks the fill colour its reused icon ends up with.
        FileGridAdapter cells = new FileGridAdapter(activity, List.of((FileItem) list(tab(4)).getAdapter().getItem(0), slides));
        ImageView icon = cells.getView(1, cells.getView(0, null, null), null).findViewById(R.id.file_image);
        assertEquals(0xFF9E9E9E, ((GradientDrawable) icon.getDrawable()).getColor().getDefaultColor());
    }

    /**
     * Holding a row on tabs 0 to 4 must open the item sheet and leave the row selected. On the
     * folder tab, a held folder opens nothing and the listing stays the same, which shows that no
     * tap followed the long press. A held file inside opens the sheet without the send bar, and
     * the sheet's open entry starts an activity for that file.
     */
    @Test
    public void heldRowOpensTheSheetAndNoTapFollows() throws Exception {
        // Three seconds of looper time let the start-up work run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowDialog.getLatestDialog().dismiss(); // the loader's end opens the join scan
        String[] rows = {"Notes", "cat.jpg", "trip.mp4", "song.mp3", "report.pdf"};
        for (int t = 0; t < 5; t++) {
            AdapterView<?> list = list(tab(t));
            int i = names(list).indexOf(rows[t]);
            hold(t, list, i);
            assertTrue("tab " + t, ShadowDialog.getLatestDialog().isShowing());
            assertTrue("tab " + t, ((FileItem) list.getAdapter().getItem(i)).getSelected());
            ShadowDialog.getLatestDialog().dismiss();
        }
        AdapterView<?> files = list(tab(6));
        // README is written after the folder tab has loaded and must show up once Documents is
        // opened below.
        File readme = file("Documents/README");
        hold(6, files, names(files).indexOf("Documents"));
        // The latest dialog is still the sheet dismissed in the loop, so this checks that no new
        // dialog opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(names(files).contains("Documents"));
        tap(files, "Documents", false);
        hold(6, files, names(files).indexOf("README"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals(View.VISIBLE, tab(6).findViewById(R.id.send_part).getVisibility());
        sheet(R.id.ic_open);
        assertEquals(readme.getAbsolutePath(), shadowOf(app).getNextStartedActivity().getData().getPath());
    }

    /**
     * Picks a sheet entry by menu id. The first AdapterView in the latest dialog's decor view must
     * be a ListView of MenuItem rows, and each row with a matching id is clicked with no row view
     * passed.
     */
    public static void sheet(int id) {
        ListView items = (ListView) list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < items.getCount(); i++)
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == id) items.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent act(AdapterView<?> list, String name, int id) {
        // The long press opens the sheet; the result is the next activity started from this
        // activity, or null when the entry started none.
        tap(list, name, true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        sheet(id);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Uses the documents tab to check each sheet entry's intent, then deletes one file each from
     * the documents, images, video and audio tabs, and ends on the apps tab with open and
     * uninstall.
     */
    @Test
    public void itemSheetOpensSharesDeletesAndHandsOn() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The dialog left by start-up must contain the device_phone1 view before it is dismissed.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.device_phone1));
        ShadowDialog.getLatestDialog().dismiss(); // the loader's end opens the join scan
        AdapterView<?> docs = list(tab(4));
        File report = new File(Environment.getExternalStorageDirectory(), "Documents/report.pdf");
        Intent open = act(docs, "report.pdf", R.id.ic_open);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals(report.getAbsolutePath(), open.getData().getPath());
        // The share entry starts a chooser, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT extra.
        Intent share = act(docs, "report.pdf", R.id.ic_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Intent blue = act(docs, "report.pdf", R.id.ic_bluetoot);
        assertEquals(ActivitySendBlue.class.getName(), blue.getComponent().getClassName());
        assertEquals(report.getAbsolutePath(), blue.getStringExtra("file send"));
        assertEquals(ActivitySetting.class.getName(), act(docs, "report.pdf", R.id.setting).getComponent().getClassName());
        // Each pair is a tab position and a path under external storage. The delete entry starts
        // no activity and leaves the file in place until the confirm button is clicked.
        String[][] deletes = {{"4", "Documents/report.pdf"}, {"1", "DCIM/Camera/cat.jpg"}, {"2", "Movies/trip.mp4"}, {"3", "Music/song.mp3"}};
        for (String[] d : deletes) {
            File gone = new File(Environment.getExternalStorageDirectory(), d[1]);
            assertNull(act(list(tab(Integer.parseInt(d[0]))), gone.getName(), R.id.ic_delete));
            assertTrue(gone.exists());
            View confirm = ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button);
            confirm.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(gone.exists());
            // The same confirm button is clicked a second time before the checks that the list no
            // longer holds the file and that the send bar is hidden.
            confirm.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(d[1], names(list(tab(Integer.parseInt(d[0])))).contains(gone.getName()));
            assertNotEquals(d[1], View.VISIBLE, tab(Integer.parseInt(d[0])).findViewById(R.id.send_part).getVisibility());
        }

        AdapterView<?> apps = list(tab(0));
        // Opening an app starts an intent aimed at its package.
        assertEquals("com.example.notes", act(apps, "Notes", R.id.ic_open).getPackage());
        tap(apps, "Notes", false);
        List<Runnable> reload = new ArrayList<>();
        // From here on, AsyncTask work is queued in reload instead of running, so the test chooses
        // when the apps are read again.
        ShadowPausedAsyncTask.overrideExecutor(reload::add);
        Intent uninstall = act(apps, "Notes", R.id.ic_delete);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());
        reload.get(0).run(); // the apps are read again while the grid still shows the old ones
        // A row of the old list is selected before the looper delivers the reload; after idling,
        // the send bar must be hidden.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        assertTrue(((FileItem) apps.getItemAtPosition(0)).getSelected());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(View.VISIBLE, tab(0).findViewById(R.id.send_part).getVisibility());
    }

    /**
     * The album grid lists the image buckets in order, Camera then Trip. Clicking Trip puts an
     * ImageFragment in content_layout that lists what the images tab lists. Going back must cancel
     * that fragment's refresh timer, and after the album view is rebuilt by detach and attach it
     * must still show two albums, not repeat them.
     */
    @Test
    public void albumGridOpensTheImagesTabFragment() throws Exception {
        AlbumFragment albums = new AlbumFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, albums).commitNow();
        AdapterView<?> grid = list(albums.getView());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) names.add(((PeerInfo) grid.getItemAtPosition(i)).getName());
        assertEquals(List.of("Camera", "Trip"), names);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Fragment shown = activity.getFragmentManager().findFragmentById(R.id.content_layout);
        assertTrue(shown instanceof ImageFragment);
        assertEquals(names(list(tab(1))), names(list(shown.getView())));

        // refreshTimer is private, so it is read by reflection before Back removes the fragment.
        Field timer = ImageFragment.class.getDeclaredField("refreshTimer");
        timer.setAccessible(true);
        Timer thumbnails = (Timer) timer.get(shown);
        activity.getFragmentManager().popBackStackImmediate(); // Back
        // Scheduling on a cancelled Timer throws IllegalStateException, so reaching fail means
        // Back left the timer running.
        try {
            thumbnails.schedule(new TimerTask() { public void run() {} }, 0);
            fail("the thumbnail timer outlives its grid");
        } catch (IllegalStateException cancelled) {
        }
        activity.getFragmentManager().beginTransaction().detach(albums).commitNow();
        activity.getFragmentManager().beginTransaction().attach(albums).commitNow();
        grid = list(albums.getView());
        assertEquals(2, grid.getCount());
    }
}
