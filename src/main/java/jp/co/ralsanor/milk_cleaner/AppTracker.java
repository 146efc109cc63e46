package jp.co.ralsanor.milk_cleaner;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: keeps one analytics tracker for each TrackerName, made on first use.
 */
public class AppTracker extends Application {
    // The app's analytics property; a placeholder, as the stand-in in stubs/ sends nothing to a server.
    private static final String PROPERTY_ID = "UA-00000000-1";

    public enum TrackerName {
        APP_TRACKER,
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }
}
