package report;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device platform's check-in segment class (see CheckInReport): the named
 * fields of one report segment, in the order put.
 */
public class CheckInSegment {
    private final String type;
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public CheckInSegment(String type) {
        this.type = type;
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public Map<String, String> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return type + values;
    }
}
