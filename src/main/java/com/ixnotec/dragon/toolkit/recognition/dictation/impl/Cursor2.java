/*
 * Mutable start and end positions tied to an owning EditBuffer, both starting at zero.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation.impl;

public final class Cursor2 { 
    final EditBuffer owner;
    public int start;
    public int end;
    
    public Cursor2(final EditBuffer buffEditBuff) {
        this.owner = buffEditBuff;
        this.start = 0;
        this.end = 0;
    }
}
