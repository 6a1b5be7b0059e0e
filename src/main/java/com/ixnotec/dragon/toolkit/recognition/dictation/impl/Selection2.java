/*
 * Pair of cursors over one EditBuffer; both are created fresh, share the selection's owner and
 * start at zero.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation.impl;

public final class Selection2 {
    final EditBuffer owner;
    public Cursor2 first;
    public Cursor2 second;
    
    public Selection2(final EditBuffer buffEditBuff) {
        this.owner = buffEditBuff; 
        this.first = new Cursor2(buffEditBuff);
        this.second = new Cursor2(buffEditBuff);
    }
}
