package com.motorola.audiomonitor.talktome;

import java.util.ArrayList;

/**
 * Manages the SMS queue while a flow is active. Singleton.
 */
public class FlowQueue {
    /**
     * Static, so shared by every instance. reset() clears it before dropping the instance.
     */
    private static ArrayList flows = new ArrayList<>();
    /**
     * Never changed in this class, so getCurrent always returns the entry at index 0.
     */
    private static int position = 0;
    private static FlowQueue instance = null;

    protected FlowQueue() {
    }

    public static FlowQueue getInstance() {
        if (instance == null) {
            instance = new FlowQueue();
        }
        return instance;
    }

    public boolean addFlow(SmsFlowData data) {
        if (data == null) {
            return false;
        }
        boolean flowAdded = false;
        // Set to the current size before the checks, e.g. 2 with two entries queued, even when the
        // add is then refused.
        data.setPosition(size());

        String address = data.getAddress();
        if (address == null) {
            return false;
        }
        // Check if we already have an sms from this sender
        for (int i = 0; i < size(); i++) {
            if (address.equals(get(i).getAddress())) {
                return false;
            }
        }
        flows.add(data);
        flowAdded = true;
        return flowAdded;
    }

    /**
     * Removes the SmsFlowData object at the given index.
     *
     * @param i index of the entry to remove
     */
    public void removeAt(int i) {
        flows.remove(i);
    }

    /**
     * Clears the array of all data.
     */
    public void clear() {
        flows.clear();
    }

    public int size() {
        return flows.size();
    }

    public SmsFlowData get(int i) {
        return (SmsFlowData)flows.get(i);
    }

    public int getPosition() {
        return position;
    }

    public SmsFlowData getCurrent() {
        return (SmsFlowData)flows.get(getPosition());
    }

    public boolean isEmpty() {
        return flows.isEmpty();
    }

    /**
     * Does nothing on an empty queue.
     */
    public void removeFirst() {
        if (size() > 0) {
            removeAt(0);
        }
    }

    public void reset() {
        clear();
        instance = null;
    }
}
