package stubs;

import com.ixnotec.dragon.toolkit.file.FileManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native grammar recognizer (dmt_elvis) behind NativeElvisImpl. It holds the word
 * classes and the constraints the code builds (transition graphs from the start to the end
 * marker through word classes). It hears the utterance being said (SaidWords) from the first audio
 * that comes while words are said; speech ends after their speaking time and a hangover of silence
 * (stubs.Voice), and a recognition then takes the utterance. The n-best list holds every path of
 * an active constraint whose class members spell the words said, ranked by transition penalties.
 * Wakeup spots a phrase said exactly; endpointing only times the speech; adaptation accepts speech
 * that matches its phrase. Grammars and adaptations are saved as JSON files of the file manager.
 */
@Implements(className = "com.ixnotec.dragon.toolkit.elvis.NativeElvisImpl")
public class ShadowNativeElvisImpl {
    private static final String START = "_CONSTRAINT_CLASS_START";
    private static final String END = "_CONSTRAINT_CLASS_END";
    private static final Pattern BIN_FILE = Pattern.compile("([a-z]+)_([a-z]+)_([a-z0-9]+)_(\\d+)k\\.bin");
    private static final int SILENCE = 0;
    private static final int SPEECH = 1;
    private static final int END_OF_SPEECH = 2;

    private FileManager fileManager;
    private int rate;
    /** Class id to its members, each {surface, spoken, user id}. */
    private final Map<String, List<String[]>> classes = new LinkedHashMap<String, List<String[]>>();
    /** Constraint id to its transitions, each {from, to, penalty}. */
    private final Map<String, List<String[]>> constraints = new LinkedHashMap<String, List<String[]>>();
    private final Map<String, String> pronunciations = new LinkedHashMap<String, String>();
    private List<String> activeConstraints = new ArrayList<String>();
    private List<String> wakeupPhrases = new ArrayList<String>();
    private String adaptationPhrase;
    private int silenceMs = (int) Voice.hangoverMs;
    private long audioMs;
    private long speechStart = -1;
    private String utterance;
    /** Paths found, each the constraint id then {class, surface, spoken, user id} per word. */
    private final List<List<String[]>> choices = new ArrayList<List<String[]>>();
    private final List<Integer> scores = new ArrayList<Integer>();

    @Implementation
    protected static int elvisGetParamsFromBinFile(FileManager fm, String binFilePath,
            @ClassName("com.ixnotec.dragon.toolkit.elvis.BinFileParametersJni") Object params) {
        Matcher m = BIN_FILE.matcher(binFilePath);
        if (!fm.exists(binFilePath) || !m.matches()) {
            return 1;
        }
        ReflectionHelpers.setField(params, "_languageCode", m.group(1));
        ReflectionHelpers.setField(params, "_sampleRate", Integer.parseInt(m.group(4)) * 1000);
        return 0;
    }

    @Implementation
    protected long elvisCreate(FileManager fm, String binFilePath, String language, int sampleRate) {
        fileManager = fm;
        rate = binFilePath != null ? Integer.parseInt(matcher(binFilePath).group(4)) * 1000 : sampleRate;
        return rate > 0 ? 1 : 0;
    }

    private static Matcher matcher(String binFile) {
        Matcher m = BIN_FILE.matcher(binFile);
        m.matches();
        return m;
    }

    @Implementation
    protected void elvisDestroy(long hElvis) {
        classes.clear();
        constraints.clear();
        pronunciations.clear();
        endSpeech();
    }

    @Implementation
    protected int elvisAddConstraint(long hElvis, String constraintName, int usera, int userb, boolean forceValid,
            boolean fst) {
        constraints.put(constraintName, new ArrayList<String[]>());
        return 0;
    }

    @Implementation
    protected int elvisAddWordClass(long hElvis, String className, int dimension, boolean inflectable) {
        if (!classes.containsKey(className)) {
            classes.put(className, new ArrayList<String[]>());
        }
        return 0;
    }

    @Implementation
    protected int elvisAddExternalPronunciation(long hElvis, String surfaceForm, String spokenForm) {
        String spoken = spokenForm != null ? spokenForm : surfaceForm;
        if (Voice.split(spoken).isEmpty()) {
            return 6;
        }
        pronunciations.put(surfaceForm, spoken);
        return 0;
    }

    @Implementation
    protected int elvisAddClassMember(long hElvis, String className, String surfaceForm, String spokenForm,
            int userId, boolean isCopy, int maxPron) {
        List<String[]> members = classes.get(className);
        if (members == null) {
            return 2;
        }
        String spoken = spokenForm != null ? spokenForm : surfaceForm;
        if (Voice.split(spoken).isEmpty()) {
            return 6;
        }
        members.add(new String[] {surfaceForm, spokenForm, String.valueOf(userId)});
        return 0;
    }

    @Implementation
    protected int elvisAddTransition(long hElvis, String constraintClass, String from, String to, int probability) {
        List<String[]> transitions = constraints.get(constraintClass);
        if (transitions == null) {
            return 2;
        }
        transitions.add(new String[] {from, to, String.valueOf(probability)});
        return 0;
    }

    @Implementation
    protected int elvisDeleteConstraint(long hElvis, String constraint) {
        return constraints.remove(constraint) != null ? 0 : 2;
    }

    @Implementation
    protected int elvisClearGrammar(long hElvis) {
        constraints.clear();
        classes.clear();
        return 0;
    }

    @Implementation
    protected boolean elvisRemoveClassMember(long hElvis, String className, String word) {
        List<String[]> members = classes.get(className);
        for (int i = 0; members != null && i < members.size(); i++) {
            if (members.get(i)[0].equals(word)) {
                members.remove(i);
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected int elvisStartRecognizing(long hElvis, String[] token, int numTokens, boolean mptLoaded) {
        activeConstraints = new ArrayList<String>();
        for (int i = 0; i < numTokens; i++) {
            if (!constraints.containsKey(token[i])) {
                return 2;
            }
            activeConstraints.add(token[i]);
        }
        silenceMs = (int) Voice.hangoverMs;
        startListening();
        return 0;
    }

    @Implementation
    protected int elvisStopRecognizing(long hElvis, boolean continuousRec) {
        return 0;
    }

    @Implementation
    protected int elvisProcessAudio(long hElvis, short[] sampleBuffer, int numberOfSamples) {
        int status = hear(numberOfSamples);
        if (status == END_OF_SPEECH && adaptationPhrase == null) {
            recognize();
        }
        return status;
    }

    @Implementation
    protected int elvisGetSoundLevel(long hElvis) {
        return speechStart >= 0 ? 60 : 0;
    }

    @Implementation
    protected int elvisGetChoiceCount(long hElvis) {
        return choices.size();
    }

    @Implementation
    protected int elvisGetChoiceListEntry(long hElvis, int index, List listOfEntries) {
        if (index >= choices.size()) {
            return 1;
        }
        listOfEntries.add(entry(choices.get(index), scores.get(index)));
        return 0;
    }

    @Implementation
    protected int elvisGetGateConfidence(long hElvis) {
        return scores.isEmpty() ? 0 : scores.get(0);
    }

    @Implementation
    protected int elvisGetMiscLoggingSize(long hElvis) {
        return 0;
    }

    @Implementation
    protected int elvisGetMiscLogging(long hElvis, byte[] bResults) {
        return 1;
    }

    @Implementation
    protected int elvisStartWakeupMode(long hElvis, String[] wakeupList, int halflife, int offset) {
        wakeupPhrases = new ArrayList<String>();
        for (String phrase : wakeupList) {
            wakeupPhrases.add(Voice.normalize(phrase));
        }
        silenceMs = (int) Voice.hangoverMs;
        startListening();
        return 0;
    }

    @Implementation
    protected int elvisStopWakeupMode(long hElvis) {
        wakeupPhrases = new ArrayList<String>();
        return 0;
    }

    /** Returns the end of speech only when the utterance was a wakeup phrase. */
    @Implementation
    protected int elvisProcessWakeupAudio(long hElvis, short[] sampleBuffer, int numberOfSamples) {
        int status = hear(numberOfSamples);
        if (status != END_OF_SPEECH) {
            return status == SPEECH ? SILENCE : status;
        }
        String said = Voice.normalize(utterance);
        take();
        choices.clear();
        scores.clear();
        if (!wakeupPhrases.contains(said)) {
            startListening();
            return SILENCE;
        }
        List<String[]> path = new ArrayList<String[]>();
        path.add(new String[] {said});
        path.add(new String[] {null, said, said, "0"});
        choices.add(path);
        scores.add(100);
        return END_OF_SPEECH;
    }

    @Implementation
    protected int elvisGetWakeupEntry(long hElvis, List listOfEntries) {
        if (choices.isEmpty()) {
            return 1;
        }
        listOfEntries.add(entry(choices.get(0), scores.get(0)));
        return 0;
    }

    @Implementation
    protected int elvisGetUtteranceStartTime(long hElvis) {
        return (int) speechStart;
    }

    @Implementation
    protected int elvisGetUtteranceEndTime(long hElvis) {
        return (int) audioMs;
    }

    @Implementation
    protected boolean elvisCheckWakeupPhrase(long hElvis, String wakeupPhrase) {
        return Voice.syllables(wakeupPhrase) >= 2;
    }

    @Implementation
    protected int elvisStartEndpointing(long hElvis, int initialTimer, int continuousTimer, boolean multipleResults,
            String pcmSource) {
        silenceMs = continuousTimer;
        startListening();
        return 0;
    }

    @Implementation
    protected int elvisStopEndpointing(long hElvis) {
        return 0;
    }

    @Implementation
    protected int elvisProcessEndpointingAudio(long hElvis, short[] sampleBuffer, int numberOfSamples) {
        return hear(numberOfSamples);
    }

    @Implementation
    protected int elvisStartAdaptation(long hElvis, String adaptationPhrase) {
        this.adaptationPhrase = adaptationPhrase;
        silenceMs = (int) Voice.hangoverMs;
        startListening();
        return 0;
    }

    @Implementation
    protected int elvisProcessAdaptation(long hElvis) {
        boolean matched = utterance != null && Voice.match(utterance, adaptationPhrase) >= 0.5f;
        take();
        return matched ? 0 : 1;
    }

    @Implementation
    protected int elvisEndAdaptationSession(long hElvis, String adpBinFilePath, boolean clear) {
        String phrase = adaptationPhrase;
        adaptationPhrase = null;
        if (clear) {
            return 0;
        }
        JSONObject adaptation = new JSONObject();
        try {
            adaptation.put("phrase", phrase);
        } catch (Exception e) {
            return 1;
        }
        return write(adpBinFilePath, adaptation) ? 0 : 5;
    }

    @Implementation
    protected boolean elvisCheckAdaptationStatus(long hElvis) {
        return true;
    }

    @Implementation
    protected int elvisSave(long hElvis, String psaBinFilePath) {
        JSONObject grammar = new JSONObject();
        try {
            grammar.put("classes", toJson(classes));
            grammar.put("constraints", toJson(constraints));
        } catch (Exception e) {
            return 1;
        }
        return write(psaBinFilePath, grammar) ? 0 : 5;
    }

    @Implementation
    protected int elvisLoad(long hElvis, String psaFilePath, String adpBinFilePath) {
        try {
            if (psaFilePath != null) {
                FileInputStream in = fileManager.openFileForReading(psaFilePath);
                if (in == null) {
                    return 5;
                }
                JSONObject grammar = new JSONObject(new String(readAll(in), "UTF-8"));
                fromJson(grammar.getJSONObject("classes"), classes);
                fromJson(grammar.getJSONObject("constraints"), constraints);
            }
            return adpBinFilePath == null || fileManager.exists(adpBinFilePath) ? 0 : 5;
        } catch (Exception e) {
            return 1;
        }
    }

    @Implementation
    protected int elvisReleaseUnusedMemory(long hElvis) {
        return 0;
    }

    @Implementation
    protected void elvisEnableVerboseLogging(boolean verbose) {
    }

    @Implementation
    protected int elvisEnableRecognitionLogging(long hElvis, String logFilePath, int logConfig, String szWordsToLog) {
        return 0;
    }

    @Implementation
    protected int elvisGetRecognitionLoggingStatus(long hElvis) {
        return 0;
    }

    private void startListening() {
        audioMs = 0;
        endSpeech();
    }

    private void endSpeech() {
        speechStart = -1;
        utterance = null;
    }

    /** Times the audio: silence until words are said, speech while they last, then its end. */
    private int hear(int samples) {
        long ms = samples * 1000L / rate;
        audioMs += ms;
        if (utterance == null) {
            utterance = SaidWords.peek();
            if (utterance == null) {
                return SILENCE;
            }
            speechStart = audioMs - ms;
        }
        return audioMs - speechStart >= Voice.speechMs(utterance) + silenceMs ? END_OF_SPEECH : SPEECH;
    }

    /** The recognizer takes the utterance it heard to its end. */
    private void take() {
        if (utterance != null && SaidWords.peek() == utterance) {
            SaidWords.poll();
        }
    }

    private void recognize() {
        choices.clear();
        scores.clear();
        List<String> words = Voice.split(utterance);
        take();
        for (String constraint : activeConstraints) {
            List<String[]> path = new ArrayList<String[]>();
            path.add(new String[] {constraint});
            search(constraint, START, words, 0, path, 0);
        }
        endSpeech();
    }

    private void search(String constraint, String node, List<String> words, int at, List<String[]> path,
            int penalty) {
        for (String[] transition : constraints.get(constraint)) {
            if (!transition[0].equals(node)) {
                continue;
            }
            int cost = penalty + Integer.parseInt(transition[2]);
            if (transition[1].equals(END)) {
                if (at == words.size()) {
                    choices.add(new ArrayList<String[]>(path));
                    scores.add(Math.max(0, 100 - cost - 5 * scores.size()));
                }
                continue;
            }
            List<String[]> members = classes.get(transition[1]);
            for (int m = 0; members != null && m < members.size(); m++) {
                String[] member = members.get(m);
                String spoken = member[1] != null ? member[1]
                        : pronunciations.containsKey(member[0]) ? pronunciations.get(member[0]) : member[0];
                List<String> memberWords = Voice.split(spoken);
                if (at + memberWords.size() <= words.size()
                        && words.subList(at, at + memberWords.size()).equals(memberWords)) {
                    path.add(new String[] {transition[1], member[0], member[1], member[2]});
                    search(constraint, transition[1], words, at + memberWords.size(), path, cost);
                    path.remove(path.size() - 1);
                }
            }
        }
    }

    private Object entry(List<String[]> path, int score) {
        Class<?> entryClass = ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.ixnotec.dragon.toolkit.elvis.NbestEntryJni");
        Object entry = ReflectionHelpers.callConstructor(entryClass, ClassParameter.from(String.class, path.get(0)[0]),
                ClassParameter.from(int.class, score));
        for (int i = 1; i < path.size(); i++) {
            String[] word = path.get(i);
            ReflectionHelpers.callInstanceMethod(entry, "addWord", ClassParameter.from(String.class, word[0]),
                    ClassParameter.from(String.class, word[1]), ClassParameter.from(String.class, word[2]),
                    ClassParameter.from(String.class, word[1]),
                    ClassParameter.from(int[].class, new int[] {Integer.parseInt(word[3])}),
                    ClassParameter.from(int.class, score));
        }
        return entry;
    }

    private boolean write(String name, JSONObject json) {
        try {
            FileOutputStream out = fileManager.openFileForWriting(name);
            if (out == null) {
                return false;
            }
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] readAll(FileInputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    private static JSONObject toJson(Map<String, List<String[]>> map) throws org.json.JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, List<String[]>> e : map.entrySet()) {
            JSONArray rows = new JSONArray();
            for (String[] row : e.getValue()) {
                JSONArray cells = new JSONArray();
                for (String cell : row) {
                    cells.put(cell == null ? JSONObject.NULL : cell);
                }
                rows.put(cells);
            }
            json.put(e.getKey(), rows);
        }
        return json;
    }

    private static void fromJson(JSONObject json, Map<String, List<String[]>> map) throws org.json.JSONException {
        map.clear();
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
            String key = keys.next();
            JSONArray rows = json.getJSONArray(key);
            List<String[]> list = new ArrayList<String[]>();
            for (int i = 0; i < rows.length(); i++) {
                JSONArray cells = rows.getJSONArray(i);
                String[] row = new String[cells.length()];
                for (int c = 0; c < row.length; c++) {
                    row[c] = cells.isNull(c) ? null : cells.getString(c);
                }
                list.add(row);
            }
            map.put(key, list);
        }
    }
}
