package analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics library's activity tracker (screen-view hits sent to the analytics
 * service), which this host lacks. activityStart and activityStop keep each hit, in the order
 * sent, so a run can show which screens were reported.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static AnalyticsTracker instance;
    private final List<String> hits = new ArrayList<String>();

    private AnalyticsTracker() {
    }

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public synchronized void activityStart(Activity activity) {
        hit("start " + activity.getClass().getName());
    }

    public synchronized void activityStop(Activity activity) {
        hit("stop " + activity.getClass().getName());
    }

    /** The hits sent so far. */
    public synchronized List<String> getHits() {
        return new ArrayList<String>(hits);
    }

    private void hit(String hit) {
        hits.add(hit);
        Log.i(TAG, hit);
    }
}
