/*
 * Wraps an int bit mask and answers whether bits 1, 2 or 4 are set.
 */
package app.inputplugin.ipc;

public class AudioFlags {

    private int flags;

    public AudioFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Checks whether all of the given bits are set.
     */
    private boolean hasBits(int bits) {
        // Every requested bit must be present: for flags 5, bits 1 and 4 pass while bit 2 fails.
        return ((this.flags & bits) == bits);
    }

    public boolean hasBitOne() {
        return this.hasBits(1);
    }

    public boolean hasBitFour() {
        return this.hasBits(4);
    }

    public boolean hasBitTwo() {
        return this.hasBits(2);
    }

}
