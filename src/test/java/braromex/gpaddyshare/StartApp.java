/*
 * Runs the app under Robolectric from its launcher screen. It taps through the intro, builds the
 * home screen from the intent the launcher started and lets queued main-thread work finish. It
 * then prints the visible texts and the drawer rows and saves a picture of the screen.
 */
package braromex.gpaddyshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import braromex.gpaddyshare.activity.ActivityStart;
import braromex.gpaddyshare.activity.FunctionActivity;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.standin.HotspotWifiManager;

/** The start (not a test): launcher → intro pages → home screen; prints its texts, writes target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installs the Wi-Fi service from HotspotWifiManager before any activity starts, so
        // screens that ask for it get this one.
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, HotspotWifiManager.create(app));
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        // Two clicks turn to the last page, and the third starts the home screen and finishes the
        // launcher, which ends the loop below.
        View next = start.findViewById(R.id.button_intro_next);
        while (!start.isFinishing()) next.performClick();
        // Uses the exact intent the launcher fired, so the home screen sees the same plain launch.
        FunctionActivity home = (FunctionActivity) Robolectric.buildActivity(FunctionActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("title: " + home.getTitle());
        View decor = home.getWindow().getDecorView();
        print(decor);
        ListView drawer = home.findViewById(R.id.navigation_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Passing null makes the adapter inflate a new row for each position.
            View row = drawer.getAdapter().getView(i, null, drawer);
            System.out.println("drawer: " + ((TextView) row.findViewById(R.id.navigation_item_name)).getText());
        }
        System.out.println("drawer: " + ((TextView) home.findViewById(R.id.navigation_footer)).getText());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static void print(View view) {
        // Only shown, non-empty texts are printed; the walk visits children in order, depth first.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
