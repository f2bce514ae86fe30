/*
 * Drives the device's Wi-Fi radio and its hotspot mode for peer sharing. It switches client Wi-Fi
 * on and off, builds WifiConfiguration objects for open, WPA and hotspot networks, joins a peer's
 * network and records the peer's address, and lists peers whose SSIDs begin with "GP". Hidden
 * WifiManager methods (setWifiApEnabled, setWifiApConfiguration, getWifiApState, isWifiApEnabled)
 * are reached by reflection, and their failures become false or a FAILED state. The shared
 * instance comes from getInstance, and its constructor stores the Context in a static field that
 * the static createShareConfig and createGpConfig read. Several methods block the calling thread
 * with 100 ms sleeps.
 */
package braromex.gpaddyshare.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import braromex.gpaddyshare.callback.ItemsCallback;
import braromex.gpaddyshare.category.WifiApState;
import braromex.gpaddyshare.main.ShareApplication;
import braromex.gpaddyshare.model.Command;
import braromex.gpaddyshare.util.DeviceInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WifiHotspot {
    /**
     * Set only by getInstance. If the constructor throws NoSuchMethodException, it stays null,
     * getInstance returns null, and the next call tries again.
     */
    public static WifiHotspot instance;
    /**
     * Static, so it is shared by every instance. The scan receiver passes it the rebuilt device
     * list after each broadcast, and it is skipped while null.
     */
    public static ItemsCallback listener;
    /**
     * Static and overwritten by each constructor call. createShareConfig and createGpConfig read
     * it, so they need an instance to have been built first.
     */
    private static Context mContext;
    /**
     * Starts as the list held in ShareApplication.devices at construction. The scan receiver
     * replaces it with a new list on every broadcast, and after that it no longer refers to the
     * shared one.
     */
    public List<Command> devices = ShareApplication.devices;
    /**
     * Kept so that registerScanReceiver can unregister the earlier receiver before it registers a
     * new one.
     */
    public BroadcastReceiver scanReceiver;
    private WifiManager wifiManager;
    private WifiApController apController;

    public WifiHotspot(Context context)
            throws NoSuchMethodException {
        // A null shared list is replaced with an empty one, so scanDevices can append without a
        // null check.
        if (devices == null)
            devices = new ArrayList<>();
        // This Context is used for every later system-service lookup and receiver registration by
        // any instance, because the field is static.
        mContext = context;
        wifiManager = ((WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE));
        apController = new WifiApController(mContext);
    }

    /**
     * Wraps the SSID in double quotes, the form WifiManager expects for a text SSID, so "GP_ab"
     * becomes "\"GP_ab\"". Key management NONE makes the result an open network with no
     * passphrase.
     */
    public static WifiConfiguration createOpenConfig(String ssid) {
        WifiConfiguration localWifiConfiguration = new WifiConfiguration();
        localWifiConfiguration.SSID = String.format("\"%s\"", ssid);
        localWifiConfiguration.allowedKeyManagement
                .set(WifiConfiguration.KeyMgmt.NONE);
        return localWifiConfiguration;
    }

    /**
     * The Context is used only on the first successful call. Later calls return the existing
     * instance and ignore their argument.
     */
    public static WifiHotspot getInstance(Context context) {
        if (instance == null)
            try {
                instance = new WifiHotspot(context);
            } catch (NoSuchMethodException ex) {
                ex.printStackTrace();
            }
        return instance;
    }

    /**
     * Allows both WPA and RSN, with CCMP and TKIP pairwise ciphers and a wide set of group
     * ciphers. The pre-shared key is a fixed quoted passphrase, so every network built here uses
     * the same one.
     */
    public static WifiConfiguration createWpaConfig(String ssid) {
        WifiConfiguration localWifiConfiguration = new WifiConfiguration();
        localWifiConfiguration.SSID = String.format("\"%s\"", ssid);
        localWifiConfiguration.allowedProtocols
                .set(WifiConfiguration.Protocol.WPA);
        localWifiConfiguration.allowedProtocols
                .set(WifiConfiguration.Protocol.RSN);
        localWifiConfiguration.allowedKeyManagement
                .set(WifiConfiguration.KeyMgmt.WPA_PSK);
        localWifiConfiguration.allowedPairwiseCiphers
                .set(WifiConfiguration.PairwiseCipher.CCMP);
        localWifiConfiguration.allowedPairwiseCiphers
                .set(WifiConfiguration.PairwiseCipher.TKIP);
        localWifiConfiguration.allowedGroupCiphers
                .set(WifiConfiguration.GroupCipher.WEP40);
        localWifiConfiguration.allowedGroupCiphers
                .set(WifiConfiguration.GroupCipher.WEP104);
        localWifiConfiguration.allowedGroupCiphers
                .set(WifiConfiguration.GroupCipher.CCMP);
        localWifiConfiguration.allowedGroupCiphers
                .set(WifiConfiguration.GroupCipher.TKIP);
        localWifiConfiguration.preSharedKey = String.format(
                "\"%s\"", "FileShareSender");
        return localWifiConfiguration;
    }

    /**
     * getDeclaredMethod looks only at methods declared on the runtime class itself. Any Throwable
     * from the lookup or the call leaves the result false, so false means either off or unknown.
     */
    public static boolean isApEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean enabled = false;
        try {
            Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            enabled = (Boolean) method.invoke(wifiManager);
        } catch (Throwable e) {
        }
        return enabled;
    }

    /**
     * Unlike createOpenConfig, the SSID is not quoted. The network uses open authentication with
     * no key, and the device tag comes through the static mContext.
     */
    public static WifiConfiguration createShareConfig() {
        WifiConfiguration localWifiConfiguration = new WifiConfiguration();
        localWifiConfiguration.SSID = "Share_" + DeviceInfo.getDeviceTag(mContext);
        localWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        localWifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        localWifiConfiguration.hiddenSSID = false;
        return localWifiConfiguration;
    }

    /**
     * The "GP_" prefix matches the startsWith("GP") filter in scanDevices and the scan receiver,
     * so other devices list a hotspot started with this config. enableWifi also passes it to
     * disableApMode.
     */
    public static WifiConfiguration createGpConfig() {
        WifiConfiguration localWifiConfiguration = new WifiConfiguration();
        localWifiConfiguration.SSID = "GP_" + DeviceInfo.getDeviceTag(mContext);
        localWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        localWifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        localWifiConfiguration.hiddenSSID = false;
        return localWifiConfiguration;
    }

    public Command connectToAp(Command destination) {
        WifiManager wifi = ((WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE));
        // Client Wi-Fi is switched on first, and then the hotspot is switched off through the
        // hidden setWifiApEnabled.
        if (!wifi.isWifiEnabled()) {
            WifiManager wifiManager = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            Method method;
            try {
                wifi.setWifiEnabled(true);
                method = wifiManager.getClass().getMethod(
                        "setWifiApEnabled", WifiConfiguration.class,
                        boolean.class);
                // Passing a null config with false switches the hotspot off.
                method.invoke(wifiManager, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        WifiConfiguration openConfig = createOpenConfig(destination.getName());
        // addNetwork returns -1 when the configuration is rejected, which sends control to the
        // fallback branch.
        int netId = wifi.addNetwork(openConfig);
        if (netId != -1) {
            // Disconnecting, enabling with disableOthers set to true, and then reconnecting makes
            // the device move to the new network rather than stay on the current one.
            wifi.disconnect();
            wifi.enableNetwork(netId, true);
            wifi.reconnect();
            int sleepCounter = 0;
            // Waits at most 50 × 100 ms = 5 s for the new network to be joined with an address.
            // The DHCP server address is then taken as the peer's IP.
            while (wifi.getConnectionInfo().getNetworkId() != netId
                    || wifi.getConnectionInfo().getIpAddress() == 0) {
                try {
                    Thread.sleep(100);
                    sleepCounter++;
                    // Once sleepCounter reaches 50, the loop ends and the check below takes the
                    // timeout branch.
                    if (sleepCounter < 50)
                        continue;
                    break;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            // The address is an int with the first octet in its low byte. For example, 0x0101A8C0
            // gives 0xC0, 0xA8, 0x01 and 0x01, which is 192.168.1.1.
            if (sleepCounter < 50) {
                DhcpInfo dhcpInfo = wifi.getDhcpInfo();
                String ip = String.format("%d.%d.%d.%d",
                        (dhcpInfo.serverAddress & 0xff),
                        (dhcpInfo.serverAddress >> 8 & 0xff),
                        (dhcpInfo.serverAddress >> 16 & 0xff),
                        (dhcpInfo.serverAddress >> 24 & 0xff)
                );
                destination.setIp(ip);
                return destination;
            } else {
                destination.setIp("0.0.0.0");
                return destination;
            }

        } else {
            // adding failed: fall back to an already configured network with this SSID
            WifiConfiguration selected = new WifiConfiguration();
            // SSIDs are compared without regard to case against the quoted form, and entries with
            // a null SSID are skipped.
            List<WifiConfiguration> wifiList = wifi.getConfiguredNetworks();
            for (int i = 0; wifiList != null && i < wifiList.size(); i++) {
                WifiConfiguration wifiConfiguration = wifiList.get(i);
                if (wifiConfiguration.SSID == null) continue;
                if (wifiConfiguration.SSID.equalsIgnoreCase(
                        String.format("\"%s\"", destination.getName()))) {
                    selected = wifiConfiguration;
                    break;
                }
            }

            // If no configured SSID matches, selected keeps the default networkId of a new
            // WifiConfiguration (-1), and no address is taken.
            wifi.enableNetwork(selected.networkId, true);
            int sleepCounter = 0;
            // This wait ends as soon as the radio reports enabled, checked every 100 ms for at
            // most 50 rounds, not when the chosen network is joined.
            while (!wifi.isWifiEnabled()) {
                try {
                    Thread.sleep(100);
                    sleepCounter++;
                    if (sleepCounter < 50)
                        continue;
                    break;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            if (sleepCounter < 50 && selected.networkId != -1) {
                DhcpInfo dhcpInfo = wifi.getDhcpInfo();
                String ip = String.format("%d.%d.%d.%d",
                        (dhcpInfo.serverAddress & 0xff),
                        (dhcpInfo.serverAddress >> 8 & 0xff),
                        (dhcpInfo.serverAddress >> 16 & 0xff),
                        (dhcpInfo.serverAddress >> 24 & 0xff)
                );
                destination.setIp(ip);
            } else {
                destination.setIp("0.0.0.0");

            }

            return destination;
        }
    }

    public String getLocalIp() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        return String.format("%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));
    }

    /**
     * Each call registers a new receiver in place of the one before.
     */
    public void setListener(ItemsCallback listen) {
        listener = listen;
        registerScanReceiver();
    }

    /**
     * Where WifiConfiguration has a private mWifiApProfile object, this copies the SSID into it
     * and sets dhcpEnable to 1 and maxConns and maxDhcpClients to 8. If a field is absent, the
     * exception is logged and the remaining fields are skipped. enableApMode runs in every case,
     * and its result is returned.
     */
    public boolean applyApProfile(WifiConfiguration wifiConfig) {
        Field localField;
        Object apProfile;
        Class profileClass;
        try {
            localField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
            localField.setAccessible(true);
            apProfile = localField.get(wifiConfig);
            // Accessibility is reset after each read or write, so every field access reopens it.
            localField.setAccessible(false);
            if (apProfile != null) {
                profileClass = apProfile.getClass();
                localField = profileClass.getDeclaredField("SSID");
                localField.setAccessible(true);
                localField.set(apProfile, wifiConfig.SSID);
                localField.setAccessible(false);

                localField = profileClass.getDeclaredField("dhcpEnable");
                localField.setAccessible(true);
                localField.setInt(apProfile, 1);
                localField.setAccessible(false);

                localField = profileClass.getDeclaredField("maxConns");
                localField.setAccessible(true);
                localField.setInt(apProfile, 8);
                localField.setAccessible(false);

                localField = profileClass.getDeclaredField("maxDhcpClients");
                localField.setAccessible(true);
                localField.setInt(apProfile, 8);
                localField.setAccessible(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableApMode(wifiConfig);
    }

    /**
     * Joins a WPA network named after the destination, using the fixed passphrase from
     * createWpaConfig. The wait has no time limit and ends when the radio reports enabled. If
     * addNetwork returns -1, the Command comes back with its IP unchanged.
     */
    public Command connectToWpaAp(Command destination) {
        WifiConfiguration wpaConfig = createWpaConfig(destination.getName());
        int netId = wifiManager.addNetwork(wpaConfig);
        if (netId != -1) {
            wifiManager.disconnect();
            wifiManager.enableNetwork(netId, true);
            wifiManager.reconnect();
            while (!wifiManager.isWifiEnabled()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            String ip = String.format("%d.%d.%d.%d",
                    (dhcpInfo.serverAddress & 0xff),
                    (dhcpInfo.serverAddress >> 8 & 0xff),
                    (dhcpInfo.serverAddress >> 16 & 0xff),
                    (dhcpInfo.serverAddress >> 24 & 0xff)
            );
            destination.setIp(ip);
        }

        return destination;
    }

    /**
     * Only one receiver is active at a time, because any earlier one is unregistered first. A
     * change in Wi-Fi state, a change in signal strength, or a scan-results broadcast each rebuild
     * the device list.
     */
    public void registerScanReceiver() {
        if (this.scanReceiver != null)
            mContext.unregisterReceiver(this.scanReceiver);
        this.scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A new list on each broadcast means that SSIDs which have left the scan results
                // drop out of the list.
                devices = new ArrayList<>();
                // Each broadcast requests another scan before it reads the latest cached results,
                // so the list keeps refreshing while the receiver is registered.
                wifiManager.startScan();
                List<ScanResult> scanResults = wifiManager.getScanResults();
                // Only SSIDs starting with "GP" become entries. Command.equals decides what counts
                // as a duplicate.
                for (ScanResult scanResult : scanResults) {
                    if (scanResult.SSID.startsWith("GP")) {
                        Command mDevice = new Command();
                        mDevice.setName(scanResult.SSID);
                        mDevice.setLabel("FileShareSender");
                        mDevice.setPhoneName(DeviceInfo.getSecondToken(scanResult.SSID));
                        if (!devices.contains(mDevice))
                            devices.add(mDevice);
                    }
                }
                if (listener != null) {
                    listener.deliver(devices);
                }
            }
        };


        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mContext.registerReceiver(scanReceiver, filter);
    }

    /**
     * Client Wi-Fi is turned off first. The config is then stored with setWifiApConfiguration and
     * the hotspot is enabled with it. The result is the hidden method's boolean, or false if
     * either reflective call throws.
     */
    public boolean enableApMode(WifiConfiguration wifiConfig) {
        boolean result = false;
        Method method;
        WifiManager wifiManager = ((WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE));
        if (wifiManager.isWifiEnabled())
            wifiManager.setWifiEnabled(false);
        try {
            method = wifiManager.getClass().getMethod(
                    "setWifiApConfiguration", WifiConfiguration.class);
            method.invoke(wifiManager, wifiConfig);
            method = wifiManager.getClass().getMethod(
                    "setWifiApEnabled", WifiConfiguration.class, boolean.class);
            result = (boolean) method.invoke(wifiManager, wifiConfig, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * Boolean.TYPE is the same as boolean.class, so this finds the same hidden method that
     * enableApMode calls. Failures are logged and return false.
     */
    public boolean disableApMode(WifiConfiguration wifiConfig) {
        boolean result = false;
        try {
            result = (Boolean) this.wifiManager.getClass().getMethod(
                    "setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE).
                    invoke(this.wifiManager, wifiConfig, false);
        } catch (Exception e) {
            Log.e(getClass().toString(), "", e);
        }
        return result;
    }

    /**
     * A FAILED state, which getApState also returns on any error, counts as off.
     */
    public boolean isApOn() {
        return (getApState() == WifiApState.WIFI_AP_STATE_ENABLED);
    }

    /**
     * The hotspot is turned off first, then client Wi-Fi is enabled, and the call blocks with no
     * time limit until the radio reports enabled.
     */
    public void enableWifi() {
        if (isApOn())
            disableApMode(createGpConfig());
        if (!this.wifiManager.isWifiEnabled())
            this.wifiManager.setWifiEnabled(true);
        while (!this.wifiManager.isWifiEnabled()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

    }

    /**
     * Blocks with no time limit until the radio reports disabled.
     */
    public void disableWifi() {
        if (this.wifiManager.isWifiEnabled())
            this.wifiManager.setWifiEnabled(false);
        while (this.wifiManager.isWifiEnabled()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

    }

    /**
     * Unlike the scan receiver, this appends to the current devices list, so entries from earlier
     * scans stay. startScan is asynchronous, so getScanResults returns the most recent completed
     * scan rather than the one just requested.
     */
    public List<Command> scanDevices() {
        if (!isWifiEnabled())
            enableWifi();
        wifiManager.startScan();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        for (ScanResult scanResult : scanResults) {
            if (scanResult.SSID.startsWith("GP")) {
                Command mDevice = new Command();
                mDevice.setName(scanResult.SSID);
                mDevice.setLabel("FileShareSender");
                mDevice.setPhoneName(DeviceInfo.getSecondToken(scanResult.SSID));
                if (!devices.contains(mDevice)) {
                    devices.add(mDevice);
                }
            }
        }

        return devices;
    }

    public WifiApState getApState() {
        try {
            Method method = this.wifiManager.getClass().getMethod("getWifiApState");
            int i = (Integer) method.invoke(this.wifiManager);
            // some devices report the AP states offset by 10
            if (i >= 10)
                i -= 10;
            // The int is used as a position in WifiApState's declared constants, so the enum's
            // order must match the values the platform reports. For example, 13 becomes 3 and
            // picks the fourth constant. An index out of range throws, and that is caught as
            // FAILED.
            return WifiApState.class.getEnumConstants()[i];
        } catch (Exception e) {
            Log.e(getClass().toString(), "", e);
        }
        return WifiApState.WIFI_AP_STATE_FAILED;
    }

}
