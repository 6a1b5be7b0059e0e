package com.ixnotec.dragon.toolkit.nvsl;

import java.util.List;

/* package */
interface NativeNVSL {

    /**
     * Creates a new native listener with the given configuration, and sets it as the current native listener. If
     * successful, all other normal operations on this native listener can be called. If a native listener was already
     * created before, it will be detroyed before creating the new one. This must be called prior to any other normal
     * operations on the native listener.
     * 
     * @param config
     *            the config to create this listener with.
     * @return true on success, or false otherwise.
     */
    boolean create(NVSLConfig config);

    /*
     * Destroys the currently created native listener.
     */
    void destroy();

    /**
     * Starts enrolling a user, providing the user's id, the files to use for enrollment, and any optional parameters.
     * 
     * @param userId
     *            the user id to use for the enrollment
     * @param files
     *            the audio files to enroll with
     * @param opts
     *            optional parameters
     * @param listener
     *            the audio listener for the enrollment
     * @return true if the enrolling operation started successfully, false otherwise
     */
    boolean startEnrolling(String userId, List files, int opts, NVSLAudioListener listener);

    /**
     * Starts adapting for this speaker.
     * 
     * @param speakerId
     *            id of the speaker to adapt against
     * @param tag
     *            the tag for this particular user
     * @param opts
     *            options for the adapt process
     * @param listener
     *            the audio listener for the adapt process
     * @return true on successful start,otherwise false
     */
    boolean startAdapting(String speakerId, String tag, int opts, NVSLAudioListener listener);

    /**
     * Starts a consistency check over the given audio files, providing any optional parameters.
     * 
     * @param files
     *            the audio files to check
     * @param opts
     *            optional parameters
     * @param listener
     *            the audio listener for the check
     * @return true if the consistency check started successfully, false otherwise.
     */
    boolean startConsistencyCheck(List files, int opts, NVSLAudioListener listener);

    /**
     * Identifies against a list of voiceprints, providing the voiceprint files and any optional parameters.
     * 
     * @param files
     *            the voiceprint files to identify against
     * @param opts
     *            optional parameters
     * @param audioListener
     *            the audio listener for the identification
     * @param resultListener
     *            the results listener to get the identification results
     * @return true if the identification operation started successfully, false otherwise.
     */
    boolean startIdentifying(List files, int opts, NVSLAudioListener audioListener,
            NVSLResultListener resultListener);

    /**
     * Starts an audio check.
     * 
     * @param targetSmpFrq
     * @param opts
     * @param listener
     * @return true if the audio check started successfully, false otherwise.
     */
    boolean startAudioCheck(int targetSmpFrq, int opts, NVSLAudioListener listener);

    /**
     * Starts language detection operation.
     * 
     * @return true if the detection operation started successfully, false otherwise.
     */
    boolean startLanguageDetection(int opts, NVSLAudioListener audioListener,
            NVSLResultListener resultListener);

    /**
     * Control the verboseness of logging from the native library.
     * 
     * @param enabled
     *            enables or disables the verbose logging
     */
    void setVerboseLogging(boolean enabled);

    /**
     * Cancels the current operation.
     */
    void cancel();
}
