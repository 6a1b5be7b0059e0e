/*
 * Publishes one check-in report built from key/value pairs and returns whether sending succeeded.
 * publish creates the report and asks buildSegment for a segment that holds a timestamp, the
 * default locale, the app version and then each supplied pair. It then sends the report through
 * the context's content resolver. A missing check-in class or an invalid argument is logged and
 * gives a false result instead of an exception.
 */
package report;

import android.content.Context;
import android.util.Log;

import com.motorola.audiomonitor.AppConfig;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class CheckIn {
    private static final String tag = "AMonitor" + CheckIn.class.getSimpleName();
    
    public static boolean publish(Context context, String product, String reportType, String version, Iterator kvp) {
        boolean rc = false;
        if (context != null) {
            CheckInReport report = null;
            try {
                report = new CheckInReport(product, reportType, version);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoClassDefFoundError e) {
                Log.e(tag, "Check-in not available, logging disabled");
            }
            if (report != null) {
                // A null iterator, an unavailable segment class or an invalid field all give null
                // here, and the report is then never sent.
                CheckInSegment segment = buildSegment(reportType, kvp);
                if (segment != null) {
                    report.addSegment(segment);
                    try {
                        report.send(context.getContentResolver());
                        rc = true;
                    } catch (Exception e) {
                        Log.e(tag, "Check-in failed to publish data");
                    }
                }
            }
        }
        return rc;
    }
    
    private static CheckInSegment buildSegment(String reportType, Iterator kvp) {
        if (kvp != null) {
            CheckInSegment segment = null;
            try {
                segment = new CheckInSegment(reportType);
            } catch (NoClassDefFoundError e) {
                Log.e(tag, "Check-in not available, logging disabled");
            }
            if (segment == null) {
                return segment;
            }
            try {
                putField(segment, "timestamp", new Timestamp(new Date().getTime()).toString());
                putField(segment, "language", Locale.getDefault().toString());
                putField(segment, "aov_version", AppConfig.versionName);
                // Every element must be a KeyValue; any other type throws ClassCastException,
                // which this method does not catch.
                while (kvp.hasNext()) {
                    KeyValue entry = (KeyValue) kvp.next();
                    putField(segment, entry.getKey(), entry.getValue());
                }
                return segment;
            } catch (IllegalArgumentException e) {
                Log.e(tag, "Unable to set segment due to invalid parameters.");
            }
        }
        return null;
    }
    
    private static void putField(CheckInSegment segment, String key, String value) {
        if (segment == null || key == null || key.isEmpty()) {
            throw new IllegalArgumentException();
        }
        // Null or empty values are sent as the text "null"; e.g. the empty defaults that
        // ReportBuilder seeds for unset keys arrive this way.
        if (value == null || value.isEmpty()) {
            value = "null";
        }
        segment.put(key, value);
    }
}
