// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker: keeps the last hit in memory, sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();
    private Map<String, String> lastHit;

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        lastHit = new HashMap<>(fields);
        lastHit.putAll(hit);
    }
}
