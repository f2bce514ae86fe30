package braromex.gpaddyshare.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * This device's IPv4 address, read from the network interfaces (a hotspot host has no Wi-Fi client address).
 */
public class LocalAddress {

    public static boolean hasAddress(Context context) {
        return getAddress() != null;
    }

    /** The first non-loopback IPv4 address, or null when there is none yet. */
    public static InetAddress getAddress() {
        try {
            // Interface order decides which address is returned when several exist.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress address : Collections.list(nif.getInetAddresses()))
                    if (address instanceof Inet4Address && !address.isLoopbackAddress())
                        return address;
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Also null when listing the interfaces throws.
        return null;
    }
}
