package com.ixnotec.dragon.toolkit.cloudservices.vocalizer;

import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.data.Data;

/**
 * Stand-in for the cloud vocalizer client's request: the server command, its settings, the name
 * of the text parameter with the text to speak ("tts_input", "tts_type") and the audio type
 * wanted back.
 */
public class TtsSpec {
    public final String command;
    public final Data.Dictionary settings;
    public final String textParam;
    public final Data.Dictionary text;
    private final AudioType audioType;

    public TtsSpec(String command, Data.Dictionary settings, String textParam, Data.Dictionary text,
            AudioType audioType) {
        this.command = command;
        this.settings = settings;
        this.textParam = textParam;
        this.text = text;
        this.audioType = audioType;
    }

    public AudioType getAudioType() {
        return audioType;
    }
}
