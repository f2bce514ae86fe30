/*
 * Robolectric tests that drive the app from its intro pages through the home screen: the
 * navigation drawer, the ongoing notification, the history badge, the send and receive buttons, a
 * file shared from another app and the leave confirmation. Each test builds the home activity with
 * `home`, which runs it to the resumed state and drains the main looper so posted work is done. It
 * then uses `next` to pop the activity that was launched and check its class and extras. Before
 * each test, the shared hotspot singleton is cleared and a HotspotWifiManager is installed as the
 * Wi-Fi service.
 */
package braromex.gpaddyshare.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.fragment.InitFragment;
import braromex.gpaddyshare.settings.WifiHotspot;
import braromex.gpaddyshare.standin.HotspotWifiManager;

/**
 * Robolectric's runner loads Android framework classes, resources and shadows into the JVM for
 * these tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void hotspot() {
        // The field is static, so without this reset a hotspot object built in an earlier test
        // would carry over into this one.
        WifiHotspot.instance = null;
        // Registering the manager on the application shadow makes getSystemService(WIFI_SERVICE)
        // return it for the app context.
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, HotspotWifiManager.create(app));
    }

    private FunctionActivity home(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible; the idle then runs tasks
        // posted during those callbacks, such as fragment commits, before the test inspects the
        // screen.
        FunctionActivity home = Robolectric.buildActivity(FunctionActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    private Intent next(FunctionActivity home, Class<?> screen) {
        // Each call removes the oldest recorded launch, so calls must follow launch order; when
        // nothing was started this is null and the next line fails the test with an exception.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void introPagesLeadToHomeWithItsDrawer() {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        Button next = start.findViewById(R.id.button_intro_next);
        assertEquals("Next", next.getText().toString());
        // Two clicks go through the intro pages and turn the label to Start; the third click
        // leaves the intro.
        next.performClick();
        next.performClick();
        assertEquals("Start", next.getText().toString());
        next.performClick();
        Intent started = shadowOf(start).getNextStartedActivity();
        assertEquals(FunctionActivity.class.getName(), started.getComponent().getClassName());
        // A null action marks a plain launch, unlike the ACTION_SEND case in a later test.
        assertNull(started.getAction());
        assertTrue(start.isFinishing());

        // The started intent is fed back in to build the home screen, as the system would on that
        // launch.
        FunctionActivity home = home(started);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof InitFragment);
        assertNull(shadowOf(home).getNextStartedActivity());
        View drawer = home.findViewById(R.id.navigation_drawer);
        assertEquals(View.GONE, drawer.getVisibility());
        // android.R.id.home is the toolbar's home button, which toggles the drawer.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.VISIBLE, drawer.getVisibility());
        ListView list = home.findViewById(R.id.navigation_list);
        String[] names = {app.getString(R.string.home_chat_conversation), app.getString(R.string.share_app),
                app.getString(R.string.menu_history_transfer)};
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // A null convertView makes the adapter inflate a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.navigation_item_name)).getText().toString());
        }
        // Position 1 is the share entry; the click both launches that screen and closes the
        // drawer.
        list.performItemClick(null, 1, 1);
        next(home, ActivityInvite.class);
        assertEquals(View.GONE, drawer.getVisibility());
        list.performItemClick(null, 2, 2);
        next(home, ActivityHistory.class);
        // Position 0 stays on home: no activity is started and the container keeps its
        // InitFragment.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof InitFragment);
        // The drawer was closed by the earlier clicks, so it is opened again before the settings
        // footer is used.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        TextView settings = home.findViewById(R.id.navigation_footer);
        assertEquals(app.getString(R.string.settings), settings.getText().toString());
        settings.performClick();
        next(home, ActivitySetting.class);
        assertEquals(View.GONE, drawer.getVisibility());
    }

    @Test
    public void homePostsTheOngoingNotification() {
        FunctionActivity home = home(new Intent(app, FunctionActivity.class));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // The notification is looked up by its tag, which is the running-title string, and by the
        // id 1.
        Notification n = shadowOf(manager).getNotification(app.getString(R.string.title_braromex_sender_running), 1);
        assertEquals(app.getString(R.string.title_braromex_sender_running), shadowOf(n).getContentTitle().toString());
        assertEquals(app.getString(R.string.title_click_to_open), shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FunctionActivity.class.getName(), open.getComponent().getClassName());
        // Posting again with the same tag and id replaces the notification, so the count stays at
        // 1.
        home.setUpNotification();
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    /**
     * Draws only the badge layer into a 40 by 40 bitmap and counts exactly red pixels; 0 means no
     * badge is drawn, while a drawn count gives well over 100 of the 1600 pixels.
     */
    private static int redPixels(LayerDrawable icon) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Drawable badge = icon.findDrawableByLayerId(R.id.ic_badge);
        badge.setBounds(0, 0, 40, 40);
        badge.draw(new Canvas(bitmap));
        int red = 0;
        // Only an exact Color.RED match counts, so blended edge pixels are left out.
        for (int x = 0; x < 40; x++) for (int y = 0; y < 40; y++) if (bitmap.getPixel(x, y) == Color.RED) red++;
        return red;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void historyBadgeShowsTheCountUntilHistoryOpens() {
        FunctionActivity home = home(new Intent(app, FunctionActivity.class));
        RoboMenu menu = new RoboMenu(home);
        // Creating the options menu builds the history item whose icon is the layered drawable
        // with the badge.
        home.onCreateOptionsMenu(menu);
        LayerDrawable icon = (LayerDrawable) menu.findItem(R.id.action_history).getIcon();
        assertEquals(0, redPixels(icon));
        // The idle lets the posted badge update run before the pixels are counted.
        home.updateBadgeCount(3);
        ShadowLooper.idleMainLooper();
        assertTrue(redPixels(icon) > 100);
        // Selecting history both clears the badge and launches the history screen.
        home.onOptionsItemSelected(menu.findItem(R.id.action_history));
        ShadowLooper.idleMainLooper();
        assertEquals(0, redPixels(icon));
        next(home, ActivityHistory.class);
    }

    @Test
    public void sendAndReceiveOpenTheSendScreenInJoinAndCreateMode() {
        FunctionActivity home = home(new Intent(app, FunctionActivity.class));
        home.findViewById(R.id.fragment_button_send).performClick();
        // The default 0 in getIntExtra makes a missing extra fail the check; send uses status 1.
        assertEquals(1, next(home, ActivitySend.class).getIntExtra("status", 0));
        home.findViewById(R.id.fragment_button_receive).performClick();
        Intent receive = next(home, ActivitySend.class);
        assertEquals(2, receive.getIntExtra("status", 0));
        // Receive passes status 2 and an empty string, not a missing value, as quick_url.
        assertEquals("", receive.getStringExtra("quick_url"));
    }

    @Test
    public void fileSharedFromAnotherAppOpensTheSendScreenWithItsPath() {
        // The file need not exist; only its path has to travel through to the send screen.
        File shared = new File(app.getFilesDir(), "song.mp3");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClipData(ClipData.newRawUri("", Uri.fromFile(shared)));
        // Building home with an ACTION_SEND intent launches the send screen at once, carrying the
        // path from the clip data.
        Intent send = next(home(intent), ActivitySend.class);
        assertEquals(1, send.getIntExtra("status", 0));
        assertEquals(shared.getPath(), send.getStringExtra("quick_url"));
    }

    @Test
    public void backAsksBeforeLeaving() {
        FunctionActivity home = home(new Intent(app, FunctionActivity.class));
        // Back shows a confirmation dialog instead of finishing the activity.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        cn.pedant.SweetAlert.SweetAlertDialog ask = (cn.pedant.SweetAlert.SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(app.getString(R.string.title_leave_app), ask.getTitleText());
        assertFalse(home.isFinishing());
        // Cancel leaves the activity open and the ongoing notification posted.
        ask.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(home.isFinishing());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        home.onBackPressed();
        // The second back press shows a new dialog, so it is fetched again.
        ask = (cn.pedant.SweetAlert.SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Confirm removes the notification and switches the dialog to the leaving text; the
        // activity is still not finishing after the looper idles.
        ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertEquals(app.getString(R.string.leaving_app), ask.getContentText());
        assertFalse(home.isFinishing());
    }
}
