/*
 * Kind flags that occupy the top two bits of a variant id.
 */
package com.ixnotec.dragon.toolkit.grammar.content;

public final class NameVariants{
    public static final int GIVEN_NAME = 0x80000000;
    public static final int DISPLAY_NAME = 0x40000000;
    public static final int FAMILY_NAME = 0xC0000000;
}
