package app.speech;

import android.content.Context;

import com.motorola.audiomonitor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class used to get the speech engine type and return recognizer engine as its expected type.
 */
public class RecognitionManager {
    /**  TAG*/
    protected static final String TAG = RecognitionManager.class.getSimpleName();
    private SttStub engine = null;
    private Context context = null;
    private int sampleRate;
    /**
     * Entries loaded from the epsilonlist resource.
     */
    String [] epsilonList;

    private int engineType;

    private String result = "";

    private String lastResult = "";

    public RecognitionManager(Context context, String engType, int sampleRate) {
        this.context = context;
        this.sampleRate = sampleRate;

        // The epsilonlist entries are loaded once here and copied into a new list on every
        // matchCommands call.
        epsilonList = this.context.getResources().getStringArray(R.array.epsilonlist);

        if (engType == null) {
                // A null engType selects GOOGLEONLINE. An unknown name makes valueOf throw
                // IllegalArgumentException.
                engineType = EngineType.valueOf("GOOGLEONLINE").ordinal();
        } else {

            engineType = EngineType.valueOf(engType).ordinal();

        }

        selectEngine(engineType);

    }

    /**
     * This function is used to return the recognized speech.
     *
     * @return result speech recognized.
     */
    public String getResult() {
        return result;
    }

    /**
     * This function is used select engine type pure based on the apps requirement.
     *
     * @param engineType The ordinal of the engine type to create.
     * @return isAvailable whether is available or not.
     */
    private boolean selectEngine(int engineType) {

        boolean isAvailable = false;

        // Cases use EngineType ordinals. NUANCE (0) builds DefaultEngine, GOOGLEONLINE (1) and
        // GOOGLEOFFLINE (2) build GoogleOnlineEngine, and GOOGLESTTHELPER (3) builds nothing, so
        // engine stays null.
        switch (engineType) {
            case 0:
                engine = new DefaultEngine(context);
                isAvailable = engine.isAvailable();
                break;
            case 1:
            case 2:
                engine = new GoogleOnlineEngine(context,sampleRate);
                isAvailable = engine.isAvailable();
                break;
            default:
                break;
        }
        return isAvailable;
    }

    /**
     * This function is used to call the recognize engine.
     *
     * @param bufferList the audio buffers to be recognized.
     * @return bufferResult the string of the recognized speech.
     */
    public String recognize(List bufferList) {

        String bufferResult = null;
        // A null list returns null and leaves lastResult unchanged.
        if (bufferList == null) {
            bufferResult = null;
        } else {
            bufferResult =  engine.recognize(bufferList);
            // The result is lower-cased in the default locale. The engine must return a non-null
            // string here.
            bufferResult = bufferResult.toLowerCase(Locale.getDefault());
            lastResult = bufferResult;
        }

        return bufferResult;

    }

    /**
     * This API will be used to get the best person match
     * from the contact list and compute the epsilon distance between the
     * text string obtained and the contact lists.
     *
     * @param contactList the contact list to match.
     * @return macthedName The matched name from the contact list.
     */
    public String matchCommands(ArrayList contactList) {

        String macthedName;

        ArrayList com =  new ArrayList();

        for (int i = 0; i < epsilonList.length; i++) {
            com.add(epsilonList[i]);
        }

        SttComponentExtractor sttComponent = new SttComponentExtractor(contactList, com);

        // Matches against the last recognized text, which is empty before any successful recognize
        // call.
        macthedName = sttComponent.lookup("?", lastResult);

        // getResult returns this value. It stays "" until matchCommands runs.
        result = sttComponent.getName();
        return macthedName;
    }

}
