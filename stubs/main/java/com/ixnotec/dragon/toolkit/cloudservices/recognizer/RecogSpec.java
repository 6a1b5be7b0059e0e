package com.ixnotec.dragon.toolkit.cloudservices.recognizer;

import com.ixnotec.dragon.toolkit.data.Data;

/**
 * Stand-in for the cloud recognizer client's request: the server command, its settings and the
 * name of the audio parameter.
 */
public class RecogSpec {
    public final String command;
    public final Data.Dictionary settings;
    public final String audioParam;

    public RecogSpec(String command, Data.Dictionary settings, String audioParam) {
        this.command = command;
        this.settings = settings;
        this.audioParam = audioParam;
    }
}
