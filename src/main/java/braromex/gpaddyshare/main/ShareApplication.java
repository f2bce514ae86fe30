/*
 * Static lists and servers live as long as the process and are reachable from every screen without
 * passing them around. The analytics tracker is built once on demand, and the saved language is
 * pushed into the resources of any context passed in.
 */
package braromex.gpaddyshare.main;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.List;
import java.util.Locale;

import braromex.gpaddyshare.model.Command;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.net.CommandServer;
import braromex.gpaddyshare.net.SendThread;
import braromex.gpaddyshare.net.SocketListener;
import braromex.gpaddyshare.util.PreferenceStore;

/**
 * The application: holds the servers and lists that the screens share, and the analytics tracker.
 * The first language is Vietnamese, which selects the Vietnamese guide pictures.
 */
public class ShareApplication extends Application {
    public static String[] languages = {"vi", "en"};
    public static List<Command> devices;
    public static List<SendThread> sessions;
    public static List<FileItem> pendingItems;
    public static SocketListener fileReceiver;
    public static CommandServer sessionManager;
    private Tracker tracker;

    public synchronized Tracker getTracker() {
        // Created on the first call; synchronized so callers on different threads get the same
        // tracker.
        if (tracker == null)
            tracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        return tracker;
    }

    /**
     * Applies the saved "language" preference to the application's resources.
     */
    public static Configuration applySavedLocale(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        String language = PreferenceStore.getString("language", context);
        // An unset preference reads as "", and then the configuration is returned unchanged.
        if (!language.isEmpty()) {
            // For example "vi" becomes new Locale("vi"); the configuration from getResources is
            // changed in place and then pushed back with updateConfiguration.
            configuration.setLocale(new Locale(language));
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return configuration;
    }
}
