/*
 * Robolectric runs these Java methods in place of NativeVoconImpl's native ones: engine, context
 * and word class handles come from one shared counter, contexts and word classes live in maps by
 * handle, and several calls return 3 for an unknown handle. Starting recognition copies each
 * active context together with its attached word classes' phrases. It then hands the copies to a
 * daemon Run thread, which drives the input-device listener's callbacks and reports a JSON n-best
 * result unless it was cancelled or only endpointing. Starting while a run is alive returns 2, and
 * cancelling sets a flag and waits up to two seconds for the thread.
 */
package com.ixnotec.dragon.toolkit.vocon;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.util.JSONUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.SaidWords;
import stubs.Voice;

/**
 * Stand-in for the native command recognition engine (libdmt_vocon) behind NativeVoconImpl.
 * <p>
 * A context is read, by its id, from the engine's FileManager: a JSON definition of its start
 * rules, each a list of slots ({@code "name"} one phrase of the slot, {@code "name?"} optional,
 * {@code "name+"} one or more, {@code "name*"} free speech), and of the slots whose phrases are part
 * of the context. The other slots get their phrases from the word classes the code builds and
 * attaches. A run takes the audio the code hands it until there is no more or the words said have
 * been heard out (their speaking time and a pause), then parses the words
 * said ({@link SaidWords}) with the active contexts' rules and answers with the n-best list of
 * the complete parses (confidence 10000, less the share of free speech), or with an empty,
 * out-of-grammar list.
 */
@Implements(NativeVoconImpl.class)
public class ShadowNativeVoconImpl {
    private static final AtomicLong handles = new AtomicLong(1);
    /** Time the engine takes to load its acoustic model when created. */
    static final long modelLoadMs = 200;

    private FileManager fileManager;
    private NativeVoconImpl.InputDeviceListener device;
    private final Map<Long, Context> contexts = new HashMap<Long, Context>();
    private final Map<Long, Map<String, Phrase>> wordClasses = new HashMap<Long, Map<String, Phrase>>();
    private volatile Run run;

    /** A phrase of a slot: what it stands for, how it is said, and its user id. */
    static final class Phrase {
        final String text;
        final List<String[]> forms = new ArrayList<String[]>();
        final int userId;

        Phrase(String text, String spoken, int userId) {
            this.text = text;
            this.userId = userId;
            if (spoken != null) {
                forms.add(tokens(spoken));
            }
            forms.add(tokens(text));
        }
    }

    static final class Context {
        final String prefix;
        final List<String> ruleNames = new ArrayList<String>();
        final List<String[]> rules = new ArrayList<String[]>();
        final Map<String, List<Phrase>> slots = new HashMap<String, List<Phrase>>();
        final Map<String, Long> attached = new HashMap<String, Long>();

        Context(String prefix) {
            this.prefix = prefix;
        }
    }

    @Implementation
    protected int voconCreate(long[] handleOut, FileManager fileManager, String language, String channel,
            NativeVoconImpl.InputDeviceListener inputDeviceListener) {
        this.fileManager = fileManager;
        this.device = inputDeviceListener;
        handleOut[0] = handles.getAndIncrement();
        // Creating the engine loads its acoustic model, which takes a while.
        try {
            Thread.sleep(modelLoadMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    @Implementation
    protected void voconDestroy(long voconHandle) {
        voconCancelAsr(voconHandle);
        contexts.clear();
        wordClasses.clear();
    }

    /** Reads the context's definition; 0 when it is missing or unreadable. */
    @Implementation
    protected long voconCreateAsrContext(long voconHandle, String contextId) {
        InputStream in = fileManager.openFileForReading(contextId);
        if (in == null) {
            return 0;
        }
        try {
            JSONObject definition = JSONUtils.readFromStream(in);
            close(in);
            int dot = contextId.lastIndexOf('.');
            Context context = new Context((dot < 0 ? contextId : contextId.substring(0, dot)).toUpperCase(Locale.US));
            JSONArray rules = definition.getJSONArray("rules");
            for (int i = 0; i < rules.length(); i++) {
                JSONObject rule = rules.getJSONObject(i);
                JSONArray items = rule.getJSONArray("items");
                String[] slots = new String[items.length()];
                for (int j = 0; j < slots.length; j++) {
                    slots[j] = items.getString(j);
                }
                context.ruleNames.add(rule.getString("name"));
                context.rules.add(slots);
            }
            JSONObject slots = definition.optJSONObject("slots");
            for (Iterator<String> it = slots == null ? null : slots.keys(); it != null && it.hasNext();) {
                String slot = it.next();
                JSONArray phrases = slots.getJSONArray(slot);
                List<Phrase> list = new ArrayList<Phrase>();
                for (int i = 0; i < phrases.length(); i++) {
                    JSONObject p = phrases.getJSONObject(i);
                    list.add(new Phrase(p.getString("text"), p.optString("spoken", null), -1));
                }
                context.slots.put(slot, list);
            }
            long handle = handles.getAndIncrement();
            contexts.put(handle, context);
            return handle;
        } catch (Exception e) {
            return 0;
        }
    }

    @Implementation
    protected int voconDestroyContext(long voconHandle, long contextHandle) {
        return contexts.remove(contextHandle) == null ? 3 : 0;
    }

    @Implementation
    protected int voconAttachWordClass(long contextHandle, String slotName, long wordClassHandle) {
        Context context = contexts.get(contextHandle);
        if (context == null || !wordClasses.containsKey(wordClassHandle)) {
            return 3;
        }
        context.attached.put(slotName.substring(slotName.indexOf('#') + 1), wordClassHandle);
        return 0;
    }

    @Implementation
    protected int voconDetachWordClass(long contextHandle, String slotName, long wordClassHandle) {
        Context context = contexts.get(contextHandle);
        if (context != null) {
            context.attached.remove(slotName.substring(slotName.indexOf('#') + 1));
        }
        return 0;
    }

    @Implementation
    protected long voconCreateWordClass(long voconHandle) {
        long handle = handles.getAndIncrement();
        wordClasses.put(handle, new LinkedHashMap<String, Phrase>());
        return handle;
    }

    @Implementation
    protected int voconDestroyWordClass(long wordClassHandle) {
        return wordClasses.remove(wordClassHandle) == null ? 3 : 0;
    }

    @Implementation
    protected int voconAddWord(long voconHandle, long wordClassHandle, int userId, String value, String pronunciation) {
        Map<String, Phrase> words = wordClasses.get(wordClassHandle);
        if (words == null || value == null) {
            return 3;
        }
        words.put(userId + "/" + value, new Phrase(value, pronunciation, userId));
        return 0;
    }

    @Implementation
    protected int voconRemoveWord(long wordClassHandle, int userId, String value, int flags) {
        Map<String, Phrase> words = wordClasses.get(wordClassHandle);
        return words == null || words.remove(userId + "/" + value) == null ? 3 : 0;
    }

    @Implementation
    protected int voconStartRecognizing(long voconHandle, long[] contextHandles, int frequency, byte[] sse,
            boolean keepReceivingAudio) {
        List<Context> active = new ArrayList<Context>();
        for (long handle : contextHandles) {
            Context context = contexts.get(handle);
            if (context == null) {
                return 3;
            }
            active.add(snapshot(context));
        }
        return start(new Run(this, active, frequency));
    }

    @Implementation
    protected int voconStartEndpointing(long voconHandle, int frequency, byte[] sse, boolean keepReceivingAudio) {
        return start(new Run(this, null, frequency));
    }

    /** Cancels the run and waits for it to end, so that the next one can start. */
    @Implementation
    protected void voconCancelAsr(long voconHandle) {
        Run current = run;
        if (current != null) {
            current.cancelled = true;
            try {
                current.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private int start(Run next) {
        Run current = run;
        if (current != null && current.isAlive()) {
            return 2;
        }
        run = next;
        next.start();
        return 0;
    }

    /** The context with its slots' phrases as they are now, so later word class changes don't matter. */
    private Context snapshot(Context context) {
        Context copy = new Context(context.prefix);
        copy.ruleNames.addAll(context.ruleNames);
        copy.rules.addAll(context.rules);
        copy.slots.putAll(context.slots);
        for (Map.Entry<String, Long> e : context.attached.entrySet()) {
            copy.slots.put(e.getKey(), new ArrayList<Phrase>(wordClasses.get(e.getValue()).values()));
        }
        return copy;
    }

    /** One run: takes the audio, reports speech while words are said, then the result. */
    static final class Run extends Thread {
        final ShadowNativeVoconImpl engine;
        final List<Context> active;
        final int frequency;
        volatile boolean cancelled;

        Run(ShadowNativeVoconImpl engine, List<Context> active, int frequency) {
            super("vocon-run");
            setDaemon(true);
            this.engine = engine;
            this.active = active;
            this.frequency = frequency;
        }

        @Override
        public void run() {
            NativeVoconImpl.InputDeviceListener device = engine.device;
            device.onStartAudio();
            short[] buffer = new short[Math.max(frequency / 50, 1)];
            long samples = 0;
            long speechStart = 0;
            String heard = null;
            boolean speech = false;
            while (!cancelled && device.onHasAudio()) {
                int n = device.onGetAudio(buffer);
                samples += n;
                if (n > 0 && !speech && (heard = SaidWords.peek()) != null) {
                    speech = true;
                    speechStart = samples - n;
                    device.onStartOfSpeech();
                } else if (speech && (samples - speechStart) * 1000 / Math.max(frequency, 1)
                        >= Voice.speechMs(heard) + Voice.hangoverMs) {
                    break; // the engine's own end of speech, as on live audio
                }
            }
            if (speech && !cancelled) {
                device.onEndOfSpeech();
            }
            device.onStopAudio();
            if (cancelled) {
                device.onCanceled();
            } else if (active != null) {
                // What was said while listening; another listener may have taken it already.
                String said = heard;
                synchronized (SaidWords.class) {
                    if (said != null && SaidWords.peek() == said) {
                        SaidWords.poll();
                    }
                }
                device.onRecognitionResult(result(said, (int) (samples * 1000 / Math.max(frequency, 1))).toString());
            }
        }

        private JSONObject result(String said, int durationMs) {
            String[] words = said == null ? new String[0] : tokens(said);
            List<JSONObject> hypotheses = new ArrayList<JSONObject>();
            LinkedHashSet<String> seen = new LinkedHashSet<String>();
            for (Context context : active) {
                for (int r = 0; r < context.rules.size(); r++) {
                    List<List<Object[]>> parses = new ArrayList<List<Object[]>>();
                    parse(context, context.rules.get(r), 0, false, words, 0, new ArrayList<Object[]>(), parses);
                    for (List<Object[]> parse : parses) {
                        JSONObject hypothesis = hypothesis(context, context.ruleNames.get(r), parse, words.length, durationMs);
                        if (hypothesis != null && seen.add(hypothesis.optJSONArray("_items").toString()
                                + context.ruleNames.get(r))) {
                            hypotheses.add(hypothesis);
                        }
                    }
                }
            }
            // Best first; equal confidences keep the rules' and phrases' order.
            java.util.Collections.sort(hypotheses, new java.util.Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return b.optInt("_conf") - a.optInt("_conf");
                }
            });
            try {
                JSONObject result = new JSONObject();
                result.put("_resultType", "NBest");
                result.put("_isSpeech", words.length > 0 ? "yes" : "no");
                result.put("_isInGrammar", hypotheses.isEmpty() ? "no" : "yes");
                result.put("_hypotheses", new JSONArray(hypotheses));
                return result;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Every way the rule's items, from the given one, cover the words from pos to the end. A
         * match is {slot, phrase or null for free speech, first word, end, text}.
         */
        private static void parse(Context context, String[] items, int item, boolean repeated, String[] words, int pos,
                List<Object[]> matched, List<List<Object[]>> out) {
            if (item == items.length) {
                if (pos == words.length) {
                    out.add(new ArrayList<Object[]>(matched));
                }
                return;
            }
            String spec = items[item];
            char mode = spec.charAt(spec.length() - 1);
            String slot = "?+*".indexOf(mode) >= 0 ? spec.substring(0, spec.length() - 1) : spec;
            if (mode == '?' || (mode == '+' && repeated)) {
                parse(context, items, item + 1, false, words, pos, matched, out);
            }
            if (mode == '*') {
                for (int end = pos + 1; end <= words.length; end++) {
                    StringBuilder text = new StringBuilder(words[pos]);
                    for (int i = pos + 1; i < end; i++) {
                        text.append(' ').append(words[i]);
                    }
                    matched.add(new Object[] {slot, null, pos, end, text.toString()});
                    parse(context, items, item + 1, false, words, end, matched, out);
                    matched.remove(matched.size() - 1);
                }
                return;
            }
            List<Phrase> phrases = context.slots.get(slot);
            if (phrases == null) {
                return;
            }
            for (Phrase phrase : phrases) {
                for (String[] form : phrase.forms) {
                    if (form.length > 0 && startsWith(words, pos, form)) {
                        matched.add(new Object[] {slot, phrase, pos, pos + form.length, phrase.text});
                        if (mode == '+') {
                            parse(context, items, item, true, words, pos + form.length, matched, out);
                        } else {
                            parse(context, items, item + 1, false, words, pos + form.length, matched, out);
                        }
                        matched.remove(matched.size() - 1);
                        break;
                    }
                }
            }
        }

        private static JSONObject hypothesis(Context context, String rule, List<Object[]> parse, int wordCount,
                int durationMs) {
            int free = 0;
            for (Object[] m : parse) {
                if (m[1] == null) {
                    free += (Integer) m[3] - (Integer) m[2];
                }
            }
            int conf = wordCount == 0 ? 0 : 10000 - 5000 * free / wordCount;
            try {
                JSONArray items = new JSONArray();
                for (Object[] m : parse) {
                    Phrase phrase = (Phrase) m[1];
                    int begin = (Integer) m[2] * durationMs / Math.max(wordCount, 1);
                    int end = (Integer) m[3] * durationMs / Math.max(wordCount, 1);
                    JSONObject terminal = new JSONObject();
                    terminal.put("_type", "terminal");
                    terminal.put("_orthography", m[4]);
                    terminal.put("_conf", conf);
                    terminal.put("_beginTimeMs", begin);
                    terminal.put("_endTimeMs", end);
                    if (phrase != null && phrase.userId >= 0) {
                        terminal.put("_userID.lo32", phrase.userId);
                    }
                    JSONObject tag = new JSONObject();
                    tag.put("_type", "tag");
                    tag.put("_name", context.prefix + "#" + m[0]);
                    tag.put("_conf", conf);
                    tag.put("_beginTimeMs", begin);
                    tag.put("_endTimeMs", end);
                    tag.put("_items", new JSONArray().put(terminal));
                    items.put(tag);
                }
                JSONObject hypothesis = new JSONObject();
                hypothesis.put("_conf", conf);
                hypothesis.put("_score", conf);
                hypothesis.put("_startRule", context.prefix + "#" + rule);
                hypothesis.put("_beginTimeMs", 0);
                hypothesis.put("_endTimeMs", durationMs);
                hypothesis.put("_items", items);
                return hypothesis;
            } catch (JSONException e) {
                return null;
            }
        }
    }

    /** Closes quietly: closing an asset's descriptor can fail on the host. */
    private static void close(InputStream in) {
        try {
            in.close();
        } catch (Exception e) {
            // The stream is dropped anyway.
        }
    }

    static boolean startsWith(String[] words, int pos, String[] form) {
        if (pos + form.length > words.length) {
            return false;
        }
        for (int i = 0; i < form.length; i++) {
            if (!words[pos + i].equals(form[i])) {
                return false;
            }
        }
        return true;
    }

    /** Lower-case words, without the punctuation around them. */
    static String[] tokens(String text) {
        String cleaned = text.toLowerCase(Locale.US).replaceAll("[^\\p{L}\\p{Nd}']+", " ").trim();
        return cleaned.isEmpty() ? new String[0] : cleaned.split(" ");
    }
}
