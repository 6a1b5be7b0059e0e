package com.ixnotec.dragon.toolkit.vocalizer;

/**
 * The local text-to-speech engine.
 */
public abstract class Vocalizer {

    /**
     * The languages the engine speaks, each with its voices.
     */
    public static final class Languages extends VocalizerLanguages {
    }
}
