package app.speech;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This is the class used to hold the ask parameters read from an extras bundle.
 */
public class AskConfigParams implements Serializable {
    private String message;

    private String name;

    private String screenPrompt;

    private String screenTitle;

    private String audioString;

    private boolean speakOnly;

    private boolean shortResponseExpected;

    /**
     * This empty list lasts only when extras is null. Otherwise the constructor replaces it with
     * getStringArrayList, which gives null if the key is absent.
     */
    private ArrayList contactList = new ArrayList<String>();

    /**
     * This function is used to parse the extras bundle to get the parameters from outside.
     *
     * @param extras Bundle of extras to be parsed
     */
    public AskConfigParams(Bundle extras) {
        // With null extras, all strings stay null and both booleans stay false.
        if (extras != null) {
            name = extras.getString("LINE_TWO", null);

            message = extras.getString("LINE_ONE", null);

            screenTitle = extras.getString("LINE_THREE", null);

            screenPrompt = extras.getString("LINE_FOUR", null);

            audioString = extras.getString("ASK_STRING", null);

            contactList = extras.getStringArrayList(
                    "ASK_MULTIPLE_MATCHES_DATA");
            // ASK_TYPE 1, 3, 4 or 5 expects a full reply, and 2 expects a short reply. Any other
            // value, including -1 when the key is missing, means speak only with a short response.
            switch (extras.getInt("ASK_TYPE", -1)) {
                case 1:
                case 3:
                case 4:
                case 5:
                    shortResponseExpected = false;
                    speakOnly = false;
                    break;
                case 2:
                    shortResponseExpected = true;
                    speakOnly = false;
                    break;
                default:
                    shortResponseExpected = true;
                    speakOnly = true;
            }
        }
    }
    /**
     * To get audio string.
     */
    public String getAudioString() {
        return audioString;
    }

    /**
     * To get whether speak only.
     */
    public boolean isSpeakOnly() {
        return speakOnly;
    }

    /**
     * To get whether short response expected.
     */
    public boolean isShortResponseExpected() {
        return shortResponseExpected;
    }

    @Override
    public String toString() {
        return "AOVVineConfigParams [mScreenTitle=" + screenTitle + ", mScreenPrompt="
                + screenPrompt + ", mAudioString=" + audioString + ", mIsSpeakOnly=" + speakOnly
                + ", mIsShortResponseExpected=" + shortResponseExpected + ", mName=" + name
                + ", mMessage=" + message + ", mContactList=" + contactList + "]";
    }

}
