/*
 * Holds one queued SMS for FlowQueue: the sender address, body, receipt time and queue position.
 * Unset fields are empty strings or -1. FlowQueue.addFlow sets the position to the current queue
 * size before appending, and it rejects a second entry from the same address.
 */
package com.motorola.audiomonitor.talktome;

public class SmsFlowData {
    private String address;
    private String message;
    private long initialMessageTime;
    private int position;

    public SmsFlowData() {
        address = "";
        message = "";
        initialMessageTime = -1;
        position = -1;
    }

    public String getAddress() {
        return address;
    }

    public String getMessage() {
        return message;
    }

    public long getInitialMessageTime() {
        return initialMessageTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setInitialMessageTime(long initialMessageTime) {
        this.initialMessageTime = initialMessageTime;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // Prints "empty" for a blank address or message and nothing otherwise, so the output never
        // includes the sender or the body text.
        return "address: " + (address.isEmpty()? "empty" : "") +
                " message: " + (message.isEmpty()? "empty": "") +
                " initial msg time: " + initialMessageTime +
                " position: " + position;
    }
}
