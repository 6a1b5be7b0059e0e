package report;

import android.content.ContentResolver;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device platform's check-in report class, which the phone's system image
 * provides and this host lacks. send keeps each report, in the order sent, so a run can show what
 * the app published.
 */
public class CheckInReport {
    private static final List<CheckInReport> sent = new ArrayList<CheckInReport>();
    private final String product;
    private final String type;
    private final String version;
    private final List<CheckInSegment> segments = new ArrayList<CheckInSegment>();

    public CheckInReport(String product, String type, String version) {
        this.product = product;
        this.type = type;
        this.version = version;
    }

    public void addSegment(CheckInSegment segment) {
        segments.add(segment);
    }

    public void send(ContentResolver resolver) {
        synchronized (sent) {
            sent.add(this);
        }
        Log.i("CheckIn", toString());
    }

    /** The reports sent so far, oldest first. */
    public static List<CheckInReport> sent() {
        synchronized (sent) {
            return new ArrayList<CheckInReport>(sent);
        }
    }

    public String getType() {
        return type;
    }

    public List<CheckInSegment> getSegments() {
        return segments;
    }

    @Override
    public String toString() {
        return product + "/" + type + " v" + version + " " + segments;
    }
}
