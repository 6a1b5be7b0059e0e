package app.speech;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.FlacEncoder;
import com.motorola.audiomonitor.ProtectedByteBuffer;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This engine is used for gstt when online
 */
public class GoogleOnlineEngine extends SttStub {
    /** defines the logging tag */
    private static final String TAG = "AMonitor." + GoogleOnlineEngine.class.getSimpleName();
    /** Used to retrieve the speaker voice language*/
    private final Context context;
    /** the media recording sample rate */
    private final int sampleRate;
    /**
     * recognize posts to whatever this field holds: the "gstt_url" setting, or this address when it
     * is unset. isAvailable sets it to that address followed by the query parameters.
     */
    private String url = "https://www.google.com/speech-api/v2/recognize?";
    /** the address without query parameters, as resolved in the constructor */
    private final String baseUrl;
    /**
     * recognize returns this field. It stays null until a reply sets it, and a reply without
     * "result" sets it to "".
     */
    private String transcript = null;

    /**
     * google Stt engine = use google server via Http POST.
     */
    protected GoogleOnlineEngine(Context c, int ampleRate) {
        context = c;
        sampleRate = ampleRate;
        url = AovUtils.getStringPref(c, "gstt_url", url);
        baseUrl = url;
    }

    @Override
    public boolean isAvailable() {

        // Example: "en_US" becomes "en-US". An empty string falls back to "en-us".
        String LocaleString = getDeviceLocale();
        if (EulaManager.enabled) {
            Log.d(TAG, "LocaleString Passed to GoogleOnline: " + LocaleString);
        }
        LocaleString = TextUtils.isEmpty(LocaleString) ?  "en-us" : LocaleString;
        url = baseUrl + "output=json&lang=" + LocaleString + "&key=YOUR_API_KEY";

        if (EulaManager.enabled) {
            Log.d(TAG, "GSTT online init engine Success");
        }

        // Always reports true, and no network request is made here.
        return true;
    }

    /*
     * This function is used to obtain the locale string and convert it to the format
     * sent to Google GSTT, e.g. "en_US" becomes "en-US".
     */
    private String getDeviceLocale() {
        String localeString = null;
        //Obtain the system Locale
        localeString = Locale.getDefault().toString();
        if (EulaManager.enabled) {
            Log.d(TAG, "LocaleString Obtained from System " + localeString);
        }
        // Only the first underscore is replaced, so "en_US_POSIX" becomes "en-US_POSIX".
        int underScoreIndex = localeString.indexOf("_");
        StringBuilder sLocaleString = new StringBuilder(localeString);
        if (underScoreIndex >= 0) {
            sLocaleString.setCharAt(underScoreIndex, '-');
        }
        localeString = sLocaleString.toString();
        return localeString;
    }

    @Override
    public String recognize(List audioList) {
        /*
         * The stream starts with 42 zero bytes, followed by the flac data.
         */
        byte[] outputArrayToSend = null;
        // One channel at sampleRate. The Content-Type header below names 16000 Hz independently of
        // this value.
        FlacEncoder flacEncoder = new FlacEncoder(sampleRate, 1 /* channels */);
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            // The array sent is therefore 42 bytes plus the encoded FLAC length.
            os.write(new byte[42]);

            for (Iterator audioIter = audioList.iterator(); audioIter.hasNext(); ) {
                // Add the audio data buffers to the flac stream
                ProtectedByteBuffer audioBuffer = (ProtectedByteBuffer) audioIter.next();
                // markEndOfInput is called after every buffer, not once after the loop.
                flacEncoder.enqueue(audioBuffer);
                flacEncoder.markEndOfInput();
            }

            // Convert wave audio data to flac format in the output stream
            flacEncoder.encodeStream(os);
            outputArrayToSend = os.toByteArray();
            if (EulaManager.enabled) {
                Log.d(TAG, "gstt buffer written " + outputArrayToSend.length);
            }
            os.close();
        }
        catch (FileNotFoundException e) {
            // On these paths outputArrayToSend stays null.
            Log.e(TAG, "Error writing flac. " + e.toString());
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Error writing flac. " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "Error writing flac. " + e.toString());
        }
        finally {
            try {
                if (os != null) os.close();
            } catch (Exception e) { }
        }

        /*
         *  Function to connect to the Google server using https connection
         *  and send the acquired audio data to the server
         *  Recieves a JSON data with a received hypothesis from the server
         */

        if (outputArrayToSend == null) {
            return "";
        }
        HttpURLConnection conn = null;
        try {
            URL googleURL = new URL(url);
            conn = (HttpURLConnection) googleURL.openConnection();
            conn.setAllowUserInteraction(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "audio/x-flac; rate=16000");
            // A timeout surfaces as an IOException, and the catch below returns an empty
            // transcript.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.connect();
            OutputStream out = conn.getOutputStream();
            out.write(outputArrayToSend);
            out.close();
            int responseCode = conn.getResponseCode();
            if (EulaManager.enabled) {
                Log.d(TAG, "resp code " + responseCode);
            }
            if (responseCode == 200) {
                InputStream responseInputStream = conn.getInputStream();
                InputStreamReader isr = new InputStreamReader(responseInputStream);
                BufferedReader br = new BufferedReader(isr);
                String read;
                String responseString = "";
                while ((read = br.readLine()) != null) {
                    // Lines shorter than 15 characters are dropped. Only longer lines are
                    // concatenated into the string parsed below.
                    if(read.length() >= 15){
                        responseString += read;
                    }
                }
                if (EulaManager.enabled) {
                    Log.d(TAG, "Google STT response = " + responseString);
                }
                br.close();
                isr.close();
                // Parse the Json response
                parseResponse(responseString);
            } else {
                // Any status other than 200 yields an empty transcript rather than null.
                transcript = "";
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException " + e);
            return "";
        } catch (IOException e) {
            Log.e(TAG, "IOException " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return transcript;
    }



    /**
     * Uses the first alternative of the first result. A missing key or an empty array ends in a
     * catch, which sets transcript to "".
     */
    private void parseResponse(String response) {
        JSONObject parentObj = null;
        JSONArray resultArray;
        JSONObject sttResultObject;
        JSONArray alternatives;
        JSONObject topHit;
        transcript = "";
        try {
            parentObj = new JSONObject(response);
            // get the result array
            if(parentObj.has("result")){
                resultArray = parentObj.getJSONArray("result");
                sttResultObject = (JSONObject) resultArray.get(0);
                alternatives = sttResultObject.getJSONArray("alternative");
                // top hit in the stt hypothesis
                topHit = (JSONObject) alternatives.get(0);
                if(topHit.has("transcript"))
                transcript =
                        topHit.getString("transcript") == null ? null :
                        topHit.getString("transcript");
            }
        } catch (JSONException e) {
            transcript = "";
            Log.e(TAG, "parse exception " + e);
        }catch (Exception e) {
            transcript = "";
            Log.e(TAG, "parse exception " + e);
        }
    }
}
