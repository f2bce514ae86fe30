package braromex.gpaddyshare.settings;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

/**
 * Checks that the Wi-Fi service has the hidden access-point call WifiHotspot reaches by reflection.
 */
public class WifiApController {

    public WifiApController(Context context) throws NoSuchMethodException {
        // Throws NoSuchMethodException when the service class lacks the method, so construction
        // fails.
        context.getSystemService(Context.WIFI_SERVICE).getClass()
                .getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
    }
}
