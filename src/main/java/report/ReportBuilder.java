/*
 * Accumulates values for a fixed set of keys and publishes them through CheckIn only when
 * something changed since the last report. Keys are fixed at construction with empty-string
 * values. set ignores unknown keys and marks the builder dirty only when a value really differs.
 * report sends every key and clears the flag. set and report are synchronized on the instance, so
 * they cannot interleave across threads.
 */
package report;

import android.content.Context;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ReportBuilder {
    private static final String tag = "AMonitor." + ReportBuilder.class.getSimpleName();
    private final Map values = new HashMap();
    private final String product;
    private final String reportType;
    private final String version;
    private boolean dirty = false;
    
    public ReportBuilder(String product, String reportType, String version, String[] keys) {
        this.product = product;
        this.reportType = reportType;
        this.version = version;
        int length = keys.length;
        for (int i = 0; i < length; i++) {
            values.put(keys[i], "");
        }
    }
    
    public synchronized ReportBuilder set(String key, Boolean value) {
        // The Boolean and Integer overloads call toString on the argument, so passing null throws
        // NullPointerException.
        return set(key, value.toString());
    }
    
    public synchronized ReportBuilder set(String key, Integer value) {
        return set(key, value.toString());
    }
    
    public synchronized ReportBuilder set(String key, String value) {
        if (!values.containsKey(key)) {
            if (EulaManager.enabled) {
                Log.d(tag, "Ignoring key, " + key);
            }
        } else if (value == null ? values.get(key) != null : !value.equals(values.get(key))) {
            if (EulaManager.enabled) {
                Log.d(tag, "Set " + key + "=" + value);
            }
            values.put(key, value);
            dirty = true;
        }
        return this;
    }
    
    public synchronized void report(Context context) {
        // Without a change nothing is published; e.g. setting "opt_out" to "true" twice in a row
        // sends it only after the first call.
        if (dirty) {
            if (EulaManager.enabled) {
                Log.d(tag, "Report");
            }
            Vector kvp = new Vector();
            for (String key : (Set<String>) values.keySet()) {
                String value = (String) values.get(key);
                kvp.add(new KeyValue(key, value));
                if (EulaManager.enabled) {
                    Log.d(tag, key + "=" + value);
                }
            }
            CheckIn.publish(context, product, reportType, version, kvp.iterator());
            // The flag is cleared whatever publish returned, so a failed send is not retried until
            // another value changes.
            dirty = false;
        }
    }
}
