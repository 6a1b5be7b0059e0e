package com.ixnotec.dragon.toolkit.sse;

/**
 * The implementation expects create before initialize and process. destroy frees the native
 * instance.
 */
public interface SseEngine
{
    boolean create();
    void destroy();
    boolean initialize(int frequency, byte[] configuration, boolean echoCancel, boolean noiseSuppress, boolean beamForming);
    short[] process(short[] primaryAudio, short[] referenceAudio);

    /**
     * Retrieves the Vocon configuration data from the native engine.
     *
     * @return a byte array containing the configuration data, or null if unavailable.
     */
    byte[] getVoconConfiguration();

    String getVersion();

}
