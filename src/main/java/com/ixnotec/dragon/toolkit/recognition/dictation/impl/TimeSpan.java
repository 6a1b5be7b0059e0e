/*
 * Mutable start and end times tied to an owning EditBuffer; both start at -1 until assigned.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation.impl;

public final class TimeSpan { 
    final EditBuffer owner;
    public long startTime;
    public long endTime;

    public TimeSpan(final EditBuffer buffEditBuff) {
        this.owner = buffEditBuff;
        this.startTime = -1;
        this.endTime = -1;
    }
}
