package com.ixnotec.dragon.toolkit.cloudservices;

import com.ixnotec.dragon.toolkit.audio.AudioType;

/**
 * Stand-in for the cloud services client's configuration: the application's id and the codecs of
 * the audio sent to and played from the servers.
 */
public class CloudConfig {
    public final String appId;
    public final AudioType recorderCodec;
    public final AudioType playerCodec;

    public CloudConfig(String appId, AudioType recorderCodec, AudioType playerCodec) {
        this.appId = appId;
        this.recorderCodec = recorderCodec;
        this.playerCodec = playerCodec;
    }
}
