/*
 * Collects the outcome of one UDT session in public fields and publishes it as a UDT check-in,
 * version 1.1. Callers fill the fields first. report then turns them into a fixed list of eleven
 * pairs and hands the list to CheckIn.
 */
package report;

import android.content.Context;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import java.util.Vector;

public class UdtReport {
    private static final String tag = "AMonitor." + UdtReport.class.getSimpleName();
    public String compStatus = "false";
    public float noiseLevel;
    public int numAttempts;
    public String errors = "";
    public int testsPassed;
    
    private Vector buildKeyValues() {
        Vector keyValues = new Vector();
        keyValues.add(new KeyValue("comp", compStatus));
        keyValues.add(new KeyValue("num_att", numAttempts + ""));
        keyValues.add(new KeyValue("tests_passed", testsPassed + ""));
        keyValues.add(new KeyValue("errors", errors));
        // Numbers become text by string concatenation, so a noiseLevel of 3 is sent as "3.0".
        keyValues.add(new KeyValue("noise_level", noiseLevel + ""));
        // The last six pairs are constants: "false", "0" and an empty docked value, which CheckIn
        // sends as "null", just as it sends an empty errors field.
        keyValues.add(new KeyValue("call_status", false + ""));
        keyValues.add(new KeyValue("spk_phone", false + ""));
        keyValues.add(new KeyValue("aud_playing", false + ""));
        keyValues.add(new KeyValue("aud_vol", "0"));
        keyValues.add(new KeyValue("docked", ""));
        keyValues.add(new KeyValue("headset", false + ""));
        return keyValues;
    }
    
    public synchronized void report(Context context) {
        Vector kvp = buildKeyValues();
        if (EulaManager.enabled) {
            Log.d(tag, "report: kvp size=" + kvp.size());
        }
        CheckIn.publish(context, "AOV", "UDT", "1.1", kvp.iterator());
    }
}
