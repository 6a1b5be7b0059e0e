package stubs;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the native dictation engine and its SWIG layer (dmt_edr with its libraries) behind
 * edrJNI. Native objects are kept here by pointer. A recognizer needs a language setting; it
 * hears the utterance being said (SaidWords) from the first audio pushed to it, and when stopped
 * takes it and sends its listener a results event, the words said with the entries of its built
 * word sets spelt as registered, then the end of the recognition.
 */
@Implements(className = "com.ixnotec.dragon.toolkit.edr.internal.jni.edrJNI")
public class ShadowEdrJNI {
    private static final int SUCCESS = 0;
    private static final int FAILED = 1;
    private static final int INVALID_IN_CURRENT_STATE = 4;
    private static final int INVALID_LANGUAGE_SETTINGS = 8;
    private static final int WORDSET_NOT_REGISTERED = 13;
    private static final int EVENT_RESULTS = 0;
    private static final int EVENT_END_OF_RECOGNITION = 1;
    private static final String JNI = "com.ixnotec.dragon.toolkit.edr.internal.jni.";

    private static final Map<Long, Object> objects = new HashMap<Long, Object>();
    private static long nextPointer = 1;

    /** A recognizer's state. */
    private static final class Recognizer {
        Map<String, String> settings;
        final Map<String, List<String>> registered = new LinkedHashMap<String, List<String>>();
        final List<String> built = new ArrayList<String>();
        Object listener;
        String utterance;
        boolean listening;
    }

    /** A word set: its id and entries. */
    private static final class WordSet {
        String id;
        final List<String> entries = new ArrayList<String>();
    }

    /** An event: its type and, for results, the choices. */
    private static final class Event {
        final int type;
        final List<String> results;

        Event(int type, List<String> results) {
            this.type = type;
            this.results = results;
        }
    }

    private static synchronized long create(Object proxy, Object state) {
        long pointer = nextPointer++;
        objects.put(pointer, state);
        if (proxy != null) {
            ReflectionHelpers.callInstanceMethod(proxy, "setCPtr", ClassParameter.from(long.class, pointer));
        }
        return pointer;
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> T get(long pointer) {
        return (T) objects.get(pointer);
    }

    private static synchronized int delete(long pointer) {
        return objects.remove(pointer) != null ? SUCCESS : FAILED;
    }

    @Implementation
    protected static long new_Size() {
        return create(null, new int[1]);
    }

    @Implementation
    protected static void delete_Size(long pointer) {
        delete(pointer);
    }

    @Implementation
    protected static int Size_value_get(long pointer, @ClassName(JNI + "Size") Object size) {
        return ShadowEdrJNI.<int[]>get(pointer)[0];
    }

    @Implementation
    protected static int createStringArray(@ClassName(JNI + "StringArray") Object array) {
        create(array, new ArrayList<String>());
        return SUCCESS;
    }

    @Implementation
    protected static int StringArray_destroy(long pointer, @ClassName(JNI + "StringArray") Object array) {
        return delete(pointer);
    }

    @Implementation
    protected static int StringArray_getSize(long pointer, @ClassName(JNI + "StringArray") Object array,
            @ClassName(JNI + "Size") Object size) {
        long sizePointer = ReflectionHelpers.getField(size, "javaCPtr");
        ShadowEdrJNI.<int[]>get(sizePointer)[0] = ShadowEdrJNI.<List<String>>get(pointer).size();
        return SUCCESS;
    }

    @Implementation
    protected static int StringArray_getStringAtIndex(long pointer, @ClassName(JNI + "StringArray") Object array,
            int index, StringBuffer value) {
        List<String> strings = get(pointer);
        if (index < 0 || index >= strings.size()) {
            return FAILED;
        }
        value.append(strings.get(index));
        return SUCCESS;
    }

    @Implementation
    protected static int StringArray_push(long pointer, @ClassName(JNI + "StringArray") Object array, String value) {
        ShadowEdrJNI.<List<String>>get(pointer).add(value);
        return SUCCESS;
    }

    @Implementation
    protected static int createStringMap(@ClassName(JNI + "StringMap") Object map) {
        create(map, new HashMap<String, String>());
        return SUCCESS;
    }

    @Implementation
    protected static int StringMap_destroy(long pointer, @ClassName(JNI + "StringMap") Object map) {
        return delete(pointer);
    }

    @Implementation
    protected static int StringMap_setValueForKey(long pointer, @ClassName(JNI + "StringMap") Object map, String key,
            String value) {
        ShadowEdrJNI.<Map<String, String>>get(pointer).put(key, value);
        return SUCCESS;
    }

    @Implementation
    protected static int createDictationRecognizer(@ClassName(JNI + "DictationRecognizer") Object recognizer) {
        create(recognizer, new Recognizer());
        return SUCCESS;
    }

    @Implementation
    protected static int DictationRecognizer_destroy(long pointer, @ClassName(JNI + "DictationRecognizer") Object r) {
        return delete(pointer);
    }

    @Implementation
    protected static int DictationRecognizer_finish(long pointer, @ClassName(JNI + "DictationRecognizer") Object r) {
        return SUCCESS;
    }

    @Implementation
    protected static int DictationRecognizer_init(long pointer, @ClassName(JNI + "DictationRecognizer") Object r,
            long settingsPointer, @ClassName(JNI + "StringMap") Object settings) {
        Map<String, String> values = get(settingsPointer);
        String language = values.get("language");
        if (language == null || language.isEmpty()) {
            return INVALID_LANGUAGE_SETTINGS;
        }
        ShadowEdrJNI.<Recognizer>get(pointer).settings = new HashMap<String, String>(values);
        return SUCCESS;
    }

    @Implementation
    protected static int createWordSetDefault(@ClassName(JNI + "WordSetDefault") Object wordSet) {
        create(wordSet, new WordSet());
        return SUCCESS;
    }

    @Implementation
    protected static int createWordSetContact(@ClassName(JNI + "WordSetContact") Object wordSet) {
        create(wordSet, new WordSet());
        return SUCCESS;
    }

    @Implementation
    protected static long WordSetDefault_JNIUpcast(long pointer) {
        return pointer;
    }

    @Implementation
    protected static long WordSetContact_JNIUpcast(long pointer) {
        return pointer;
    }

    @Implementation
    protected static void delete_WordSetDefault(long pointer) {
        delete(pointer);
    }

    @Implementation
    protected static void delete_WordSetContact(long pointer) {
        delete(pointer);
    }

    @Implementation
    protected static int WordSet_destroy(long pointer, @ClassName(JNI + "WordSet") Object wordSet) {
        return delete(pointer);
    }

    @Implementation
    protected static int WordSet_init(long pointer, @ClassName(JNI + "WordSet") Object wordSet, String id, long options) {
        ShadowEdrJNI.<WordSet>get(pointer).id = id;
        return SUCCESS;
    }

    @Implementation
    protected static int WordSet_getId(long pointer, @ClassName(JNI + "WordSet") Object wordSet, StringBuffer id) {
        id.append(ShadowEdrJNI.<WordSet>get(pointer).id);
        return SUCCESS;
    }

    @Implementation
    protected static int WordSetDefault_addItem(long pointer, @ClassName(JNI + "WordSetDefault") Object wordSet,
            String item) {
        ShadowEdrJNI.<WordSet>get(pointer).entries.add(item);
        return SUCCESS;
    }

    @Implementation
    protected static int WordSetContact_addContact(long pointer, @ClassName(JNI + "WordSetContact") Object wordSet,
            String fullName, String firstName, String lastName, String middleName, String nickName) {
        WordSet set = get(pointer);
        set.entries.add(fullName.trim());
        set.entries.add(firstName);
        set.entries.add(lastName);
        return SUCCESS;
    }

    @Implementation
    protected static int DictationRecognizer_registerWordSet(long pointer,
            @ClassName(JNI + "DictationRecognizer") Object r, long wordSetPointer,
            @ClassName(JNI + "WordSet") Object wordSet) {
        WordSet set = get(wordSetPointer);
        ShadowEdrJNI.<Recognizer>get(pointer).registered.put(set.id, new ArrayList<String>(set.entries));
        return SUCCESS;
    }

    @Implementation
    protected static int DictationRecognizer_unregisterWordSet(long pointer,
            @ClassName(JNI + "DictationRecognizer") Object r, String id) {
        Recognizer recognizer = get(pointer);
        recognizer.built.remove(id);
        return recognizer.registered.remove(id) != null ? SUCCESS : WORDSET_NOT_REGISTERED;
    }

    @Implementation
    protected static int DictationRecognizer_getRegisteredWordSets(long pointer,
            @ClassName(JNI + "DictationRecognizer") Object r, long arrayPointer,
            @ClassName(JNI + "StringArray") Object array) {
        ShadowEdrJNI.<List<String>>get(arrayPointer).addAll(ShadowEdrJNI.<Recognizer>get(pointer).registered.keySet());
        return SUCCESS;
    }

    @Implementation
    protected static int DictationRecognizer_buildWordSets(long pointer,
            @ClassName(JNI + "DictationRecognizer") Object r, long arrayPointer,
            @ClassName(JNI + "StringArray") Object array) {
        Recognizer recognizer = get(pointer);
        for (String id : ShadowEdrJNI.<List<String>>get(arrayPointer)) {
            if (!recognizer.registered.containsKey(id)) {
                return WORDSET_NOT_REGISTERED;
            }
            recognizer.built.add(id);
        }
        return SUCCESS;
    }

    @Implementation
    protected static int DictationRecognizer_unbuildWordSets(long pointer,
            @ClassName(JNI + "DictationRecognizer") Object r) {
        ShadowEdrJNI.<Recognizer>get(pointer).built.clear();
        return SUCCESS;
    }

    @Implementation
    protected static int DictationRecognizer_startRecognition__JNI_1(long pointer,
            @ClassName(JNI + "DictationRecognizer") Object r, long contextPointer,
            @ClassName(JNI + "StringMap") Object globalContext,
            @ClassName(JNI + "IDictationRecognizerListener") Object listener) {
        Recognizer recognizer = get(pointer);
        if (recognizer.settings == null || recognizer.listening) {
            return INVALID_IN_CURRENT_STATE;
        }
        recognizer.listener = listener;
        recognizer.utterance = null;
        recognizer.listening = true;
        return SUCCESS;
    }

    @Implementation
    protected static int JNIPushShortAudio(long pointer, @ClassName(JNI + "DictationRecognizer") Object r,
            short[] audio) {
        Recognizer recognizer = get(pointer);
        if (!recognizer.listening) {
            return INVALID_IN_CURRENT_STATE;
        }
        if (recognizer.utterance == null) {
            recognizer.utterance = SaidWords.peek();
        }
        return SUCCESS;
    }

    @Implementation
    protected static int DictationRecognizer_stopRecognition(long pointer,
            @ClassName(JNI + "DictationRecognizer") Object r) {
        Recognizer recognizer = get(pointer);
        if (!recognizer.listening) {
            return INVALID_IN_CURRENT_STATE;
        }
        recognizer.listening = false;
        String said = recognizer.utterance;
        if (said != null) {
            if (SaidWords.peek() == said) {
                SaidWords.poll();
            }
            List<String> choices = new ArrayList<String>();
            choices.add(spell(said, recognizer));
            if (!choices.contains(Voice.normalize(said))) {
                choices.add(Voice.normalize(said));
            }
            send(recognizer, new Event(EVENT_RESULTS, choices));
        }
        send(recognizer, new Event(EVENT_END_OF_RECOGNITION, null));
        return SUCCESS;
    }

    @Implementation
    protected static int DictationRecognizer_cancelRecognition(long pointer,
            @ClassName(JNI + "DictationRecognizer") Object r) {
        ShadowEdrJNI.<Recognizer>get(pointer).listening = false;
        return SUCCESS;
    }

    @Implementation
    protected static int DictationRecognizer_sleep(long pointer, @ClassName(JNI + "DictationRecognizer") Object r) {
        return SUCCESS;
    }

    @Implementation
    protected static int DictationRecognizer_wake(long pointer, @ClassName(JNI + "DictationRecognizer") Object r) {
        return SUCCESS;
    }

    @Implementation
    protected static int DictationRecognizer_resetSpeakerProfile(long pointer,
            @ClassName(JNI + "DictationRecognizer") Object r) {
        return SUCCESS;
    }

    @Implementation
    protected static long EventResults_JNIUpcast(long pointer) {
        return pointer;
    }

    @Implementation
    protected static int Event_getType(long pointer, @ClassName(JNI + "Event") Object event,
            @ClassName(JNI + "EDRMutableRecognizerEvent") Object type) {
        ReflectionHelpers.callInstanceMethod(type, "setValue",
                ClassParameter.from(int.class, ShadowEdrJNI.<Event>get(pointer).type));
        return SUCCESS;
    }

    @Implementation
    protected static int EventResults_getResults(long pointer, @ClassName(JNI + "EventResults") Object event,
            @ClassName(JNI + "StringArray") Object results) {
        long arrayPointer = ReflectionHelpers.getField(results, "javaCPtr");
        ShadowEdrJNI.<List<String>>get(arrayPointer).addAll(ShadowEdrJNI.<Event>get(pointer).results);
        return SUCCESS;
    }

    /** Hands the listener an event, as the engine does from the thread that stopped it. */
    private static void send(Recognizer recognizer, Event event) {
        long pointer = create(null, event);
        ClassLoader loader = recognizer.listener.getClass().getClassLoader();
        Object proxy = ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(loader, JNI + "Event"),
                ClassParameter.from(long.class, pointer), ClassParameter.from(boolean.class, false));
        ReflectionHelpers.callInstanceMethod(recognizer.listener, "handleEvent",
                ClassParameter.from(ReflectionHelpers.loadClass(loader, JNI + "Event"), proxy));
        delete(pointer);
    }

    /** The words said, with runs that spell a built word set entry written as the entry. */
    private static String spell(String said, Recognizer recognizer) {
        List<String> entries = new ArrayList<String>();
        for (String id : recognizer.built) {
            entries.addAll(recognizer.registered.get(id));
        }
        List<String> words = Voice.split(said);
        StringBuilder text = new StringBuilder();
        int at = 0;
        while (at < words.size()) {
            String best = null;
            int bestLength = 0;
            for (String entry : entries) {
                List<String> entryWords = Voice.split(entry);
                if (entryWords.size() > bestLength && at + entryWords.size() <= words.size()
                        && words.subList(at, at + entryWords.size()).equals(entryWords)) {
                    best = entry;
                    bestLength = entryWords.size();
                }
            }
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(best != null ? best : words.get(at).toLowerCase(Locale.US));
            at += best != null ? bestLength : 1;
        }
        return text.toString();
    }
}
