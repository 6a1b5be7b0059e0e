/*
 * Maps localized, lowercased labels for the mobile, home and work phone types to their type codes,
 * and ranks those types mobile 3, home 2, work 1. Every lookup and clear() is synchronized on the
 * instance.
 */
package com.motorola.audiomonitor.actions.utils;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PhoneTypeMap {

    private final Map labelToType = new HashMap();

    private final SparseIntArray typeToPriority = new SparseIntArray();

    private static int[] TYPES = new int[] {
            Phone.TYPE_MOBILE, Phone.TYPE_HOME, Phone.TYPE_WORK
    };

    public PhoneTypeMap(Context context) {
        // Weight starts at the array length and drops by one per entry, so earlier entries in
        // TYPES rank higher.
        int weight = TYPES.length;
        for (int type : TYPES) {
            String label = (String) Phone.getTypeLabel(
                    context.getResources(),
                    type, "");
            labelToType.put(label.toLowerCase(Locale.getDefault()),
                    Integer.valueOf(type));
            typeToPriority.put(type, weight);
            weight--;
        }
    }

    public synchronized int getPriority(int type) {
        // SparseIntArray.get returns 0 for an absent key, so unknown types get priority 0.
        Integer priority = typeToPriority.get(type);
        return priority == null ? 0 : priority.intValue();
    }

    public synchronized int getType(String label) {
        // Keys are lowercased, so callers must pass a lowercased label to match; -1 means no
        // match.
        Integer value = (Integer) labelToType.get(label);
        return value != null ? value.intValue() : -1;
    }

    public synchronized String[] getLabels() {
        return (String[]) labelToType.keySet().toArray(
                new String[labelToType.size()]);
    }

    public synchronized void clear() {
        labelToType.clear();
        typeToPriority.clear();
    }
}
