package com.motorola.audiomonitor;

import java.util.List;

/**
 * The audio of the last voice command handed to the search app, under its file name. Storing a
 * command replaces the one before.
 */
class CommandAudioCache {
    private static String fileName;
    private static List buffers;

    static synchronized void store(String name, List audio) {
        fileName = name;
        buffers = audio;
    }

    /** Null unless name is the file name of the last command. */
    static synchronized List get(String name) {
        return (name != null && name.equals(fileName)) ? buffers : null;
    }
}
