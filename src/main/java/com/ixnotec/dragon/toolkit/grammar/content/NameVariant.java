/*
 * Holds one name form of a contact, an optional secondary text and kind flags, and turns them into
 * an int id.
 */
package com.ixnotec.dragon.toolkit.grammar.content;

/* package */final class NameVariant {
    final VariantContactManager manager;
    final String name;
    final String secondaryName;
    final int variantFlags;

    /* package */NameVariant(VariantContactManager manager, String name, String secondaryName, int variantFlags) {
        this.manager = manager;
        this.name = name;
        this.secondaryName = secondaryName;
        this.variantFlags = variantFlags;
    }

    /**
     * Example: name "ab", no secondary text, DISPLAY_NAME flag: 1*97 + 2*98 = 293 = 0x125, giving
     * 0x40000125; the 0xFFFF mask keeps a wrapped negative short out of the flag bits.
     */
    final int computeHash() {
        // position-weighted character sums of both strings, kept to 16 bits
        short hash = 0;
        if (secondaryName != null) {
            for (int i = 0; i < secondaryName.length(); i++) {
                hash += (i + 1) * secondaryName.charAt(i);
            }
        }
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                hash = (short) ((i + 1) * name.charAt(i) + hash);
            }
        }
        return variantFlags | (hash & 0xFFFF);
    }
}
