/* Stand-in for Google Play services (not served in the API this app calls): called members only. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Hits are logged and kept, nothing is sent. */
public class Tracker {
    private static final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private boolean advertisingIdCollection;

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", "hit " + hit);
        hits.add(hit);
    }

    public static List<Map<String, String>> sentHits() {
        return hits;
    }
}
