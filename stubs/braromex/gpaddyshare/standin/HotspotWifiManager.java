// Stand-in for the phone's Wi-Fi access point: the hidden WifiManager calls that settings/WifiHotspot reaches by
// reflection (Android 15 has no setWifiApEnabled, Robolectric keeps no AP state). The AP configuration is kept by
// Robolectric's ShadowWifiManager, which also shadows this subclass (scan results, DHCP info, Wi-Fi on/off).
// Register the instance from create(Context) as Context.WIFI_SERVICE.
package braromex.gpaddyshare.standin;

import android.content.Context;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;

public class HotspotWifiManager extends WifiManager {
    private boolean apEnabled;

    private HotspotWifiManager(Context context, IWifiManager service) {
        super(context, service, context.getMainLooper());
    }

    public static HotspotWifiManager create(Context context) {
        try {
            Field service = WifiManager.class.getDeclaredField("mService");
            service.setAccessible(true);
            return new HotspotWifiManager(context,
                    (IWifiManager) service.get(context.getSystemService(Context.WIFI_SERVICE)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Switches at once; on the platform the AP state also passes through enabling and disabling.
     */
    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        if (config != null)
            setWifiApConfiguration(config);
        apEnabled = enabled;
        return true;
    }

    @Override
    public boolean isWifiApEnabled() {
        return apEnabled;
    }

    @Override
    public int getWifiApState() {
        return apEnabled ? WIFI_AP_STATE_ENABLED : WIFI_AP_STATE_DISABLED;
    }
}
