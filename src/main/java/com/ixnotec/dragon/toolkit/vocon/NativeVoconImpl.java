/*
 * Connects Java callers to a native speech recognizer loaded from the dmt_vocon library. create
 * builds one native instance and keeps its handle in nativeVocon; each method that passes that
 * handle to native code checks it for 0 first. Word classes, fuzzy match tables and loaded
 * resources are native handles kept in three maps keyed by caller-chosen names, so later calls
 * find them by name, while contexts keep their own handle on the VoconContext. A typical order is
 * create, createWordClass and word edits, loadContext, then a start method, whose audio requests
 * and results flow through InputDeviceListener callbacks to the RecognitionListener held in
 * listener. Saved state pairs a JSON grammar file with one native word class file per slot.
 */
package com.ixnotec.dragon.toolkit.vocon;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.util.JSONUtils;
import com.ixnotec.dragon.toolkit.util.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holds at most one native instance at a time, because create releases the previous one before
 * building another.
 */
class NativeVoconImpl implements NativeVocon {
    /**
     * Becomes false only when the static initializer cannot load dmt_vocon; the error is logged
     * rather than rethrown, so the class still initializes and its native methods throw
     * UnsatisfiedLinkError when they are called.
     */
    static boolean libraryLoaded = true;

    /**
     * Callback surface handed to voconCreate; the anonymous implementation in create forwards each
     * method to the current listener field.
     */
    public interface InputDeviceListener {
        void onAbnormalAudio(int warning);

        void onCanceled();

        void onEndOfSpeech();

        /**
         * In the implementation in create, returns the count of samples copied into buffer, or 0
         * when there is no listener or no chunk.
         */
        int onGetAudio(short[] buffer);

        boolean onHasAudio();

        void onProcessedAudio(int signalLevel);

        void onRecognitionResult(String result);

        void onStartAudio();

        void onStartOfSpeech();

        void onStopAudio();
    }

    // Status codes returned by the native layer.
    public class Status {
        /**
         * OK matches the 0 that every status check in this class treats as success.
         */
        public static final int ARGUMENT_ERROR = 3;
        public static final int CALLBACK_ERROR = 6;
        public static final int INVALID_DATA = 4;
        public static final int OK = 0;
        public static final int OOM = 1;
        public static final int OTHER_ERROR = 8;
        public static final int STATE_ERROR = 2;
        public static final int UNSUPPORTED_OPERATION = 7;
        public static final int VERSION_ERROR = 5;
    }

    static {
        // Runs once when the class initializes, so a load failure stays recorded in libraryLoaded
        // from then on.
        try {
            System.loadLibrary("dmt_vocon");
        } catch (UnsatisfiedLinkError e) {
            Logger.error(NativeVoconImpl.class, "Failed to load native library.", e);
            libraryLoaded = false;
        }
    }

    /**
     * Only stores the file manager and empty maps; nativeVocon starts at 0, so no native work is
     * possible until create succeeds.
     */
    public NativeVoconImpl(FileManager fileManager) {
        this.fileManager = fileManager;
        this.wordClasses = new HashMap();
        this.resources = new HashMap();
        this.fuzzyMatchTables = new HashMap();
    }

    @Override
    public final boolean listModels(List<NativeModelInfo> models) {
        // For example acmod3_16_eng_us_mid_f10_x.dat matches with groups 3, 16, eng, us, mid, 10
        // and _x; VoconLanguages derives a language and a rate from the matcher, and the rate
        // string must parse as an int.
        Pattern pattern = Pattern.compile("acmod(\\d+)_(\\d+)_([a-z]{3})_([a-z]+)_([a-z]+)_f(\\d+)(.*)\\.dat");
        String[] files = this.fileManager.findFiles(pattern);
        // A missing file list counts as zero models; the method returns true on every path and
        // only appends to models.
        if (files == null) {
            return true;
        }
        for (String name : files) {
            Matcher matcher = pattern.matcher(name);
            if (matcher.matches()) {
                String language = VoconLanguages.getAcousticModelLanguage(matcher);
                String rate = VoconLanguages.getAcousticModelRate(matcher);
                // Files from which no language or rate can be derived are skipped instead of
                // failing the listing.
                if (!(language == null || rate == null)) {
                    models.add(new NativeModelInfo(language, Integer.parseInt(rate)));
                }
            }
        }
        return true;
    }

    @Override
    public final boolean listModelVariants(List<NativeModelVariant> variants) {
        String[] files;
        // For example clc_eng_us1_v2.dat gives groups eng, us1 and _v2, because the second group
        // cannot cross an underscore.
        Pattern pattern = Pattern.compile("clc_([a-z]{3})_([a-z0-9]+)(.*)\\.dat");
        files = this.fileManager.findFiles(pattern);
        if (files == null) {
            return true;
        }
        for (String name : files) {
            Matcher matcher = pattern.matcher(name);
            if (matcher.matches()) {
                String language = VoconLanguages.getClcLanguage(matcher);
                String channel = VoconLanguages.getClcChannel(matcher);
                if (!(language == null || channel == null)) {
                    variants.add(new NativeModelVariant(language, channel));
                }
            }
        }
        return true;
    }

    @Override
    public final boolean create(String language, String channel) {
        boolean created = true;
        // The previous instance and its resources are released first, so a call that returns false
        // below still leaves no instance behind.
        release();
        if (language == null || channel == null) {
            return false;
        }
        // Single-element array that receives the native handle as an out-parameter.
        long[] handles = new long[1];
        // The callback object is passed once per instance, but each callback reads the listener
        // field when it fires. The RecognitionListener set later by a start method therefore
        // receives the events, and events that arrive while listener is null are dropped.
        int status = voconCreate(handles, this.fileManager, language, channel, new InputDeviceListener() {
            @Override
            public final void onStartAudio() {
                if (NativeVoconImpl.this.listener != null) {
                    NativeVoconImpl.this.listener.onStartAudioPull();
                }
            }

            @Override
            public final void onStopAudio() {
                if (NativeVoconImpl.this.listener != null) {
                    NativeVoconImpl.this.listener.onStopAudioPull();
                }
            }

            @Override
            public final void onProcessedAudio(int signalLevel) {
                if (NativeVoconImpl.this.listener != null) {
                    NativeVoconImpl.this.listener.onSignalUpdate(signalLevel);
                }
            }

            @Override
            public final void onAbnormalAudio(int signalLevel) {
                if (NativeVoconImpl.this.listener != null) {
                    NativeVoconImpl.this.listener.onSignalWarning(signalLevel);
                }
            }

            @Override
            public final boolean onHasAudio() {
                if (NativeVoconImpl.this.listener != null) {
                    return NativeVoconImpl.this.listener.onHasAudioChunk();
                }
                return false;
            }

            @Override
            public final int onGetAudio(short[] buffer) {
                if (NativeVoconImpl.this.listener != null) {
                    // Requests at most buffer.length samples, and the copy expects the chunk to be
                    // no longer than that, since arraycopy throws otherwise. With a 320-sample
                    // buffer and a 160-sample chunk, the first 160 slots are overwritten and 160
                    // is returned.
                    AudioChunk chunk = NativeVoconImpl.this.listener.onGetAudioChunk(buffer.length);
                    int length;
                    if (chunk != null) {
                        length = chunk.audioShorts.length;
                        System.arraycopy(chunk.audioShorts, 0, buffer, 0, length);
                        return length;
                    }
                }
                return 0;
            }

            @Override
            public final void onCanceled() {
                if (NativeVoconImpl.this.listener != null) {
                    NativeVoconImpl.this.listener.onCanceled();
                }
            }

            @Override
            public final void onStartOfSpeech() {
                if (NativeVoconImpl.this.listener != null) {
                    NativeVoconImpl.this.listener.onStartOfSpeech();
                }
            }

            @Override
            public final void onEndOfSpeech() {
                if (NativeVoconImpl.this.listener != null) {
                    NativeVoconImpl.this.listener.onEndOfSpeech();
                }
            }

            @Override
            public final void onRecognitionResult(String json) {
                if (NativeVoconImpl.this.listener != null) {
                    NativeVoconImpl.this.listener.onRecognitionResult(json);
                }
            }
        });
        // Needs both a zero status and a non-zero handle; if either is missing, nativeVocon stays
        // 0.
        if (status != 0 || handles[0] == 0) {
            Logger.error(this, "Unable to create native Vocon (error status = " + status + ").");
            created = false;
        } else {
            this.nativeVocon = handles[0];
        }
        return created;
    }

    @Override
    public final void release() {
        // create calls this even before any instance exists; in that case only the warning is
        // logged.
        if (this.nativeVocon == 0) {
            Logger.warn(this, "Error destroy Vocon: native Vocon does not exist!");
            return;
        }
        // Resources are released before the instance they were loaded into; word classes and fuzzy
        // match tables keep their map entries here.
        for (Entry<String, Long> e : this.resources.entrySet()) {
            voconReleaseResource(this.nativeVocon, e.getValue().longValue());
        }
        this.resources.clear();
        voconDestroy(this.nativeVocon);
        // Resetting to 0 makes later calls see no instance, and a second release does not destroy
        // the handle again.
        this.nativeVocon = 0;
    }

    @Override
    public final boolean startRecognitionWithContexts(Map<VoconParam, Integer> params, List<VoconContext> contexts, AudioType audioType, boolean keepReceivingAudioAfterEndpointing, RecognitionListener listener) {
        if (this.nativeVocon == 0) {
            Logger.error(this, "Error starting vocon recognition: native Vocon does not exist.");
            return false;
        } else if (contexts == null || contexts.isEmpty()) {
            Logger.error(this, "Error starting vocon recognition: no recognition context available.");
            return false;
        } else {
            // Collects each context handle in list order; a context whose getHandle is null stops
            // the start before any parameter is set.
            long[] contextHandles = new long[contexts.size()];
            for (int i = 0; i < contexts.size(); i++) {
                Long contextHandle = contexts.get(i).getHandle();
                if (contextHandle == null) {
                    Logger.error(this, "Error starting vocon recognition: context does not exist.");
                    return false;
                }
                contextHandles[i] = contextHandle.longValue();
            }
            // Only scope 0 parameters go to the instance here; loadContext applies scope 1
            // parameters per context, and other scopes are ignored. The first native failure stops
            // the loop, so parameters applied earlier in map iteration order stay in effect.
            if (params != null && params.size() > 0) {
                for (Entry<VoconParam, Integer> e : params.entrySet()) {
                    VoconParam voconParam = e.getKey();
                    Integer value = params.get(voconParam);
                    if (voconParam.scope.intValue() == 0 && voconSetFxParam(this.nativeVocon, voconParam.id.intValue(), value.intValue(), voconParam.stringValue) != 0) {
                        Logger.error(this, "Error starting vocon recognition: unable to set parameter (" + Integer.toHexString(voconParam.id.intValue()) + ", " + value + ") ");
                        return false;
                    }
                }
            }
            // Stored before the native start so that callbacks fired from then on reach this
            // listener; the earlier returns leave the previous listener in place.
            this.listener = listener;
            // audioType supplies the sample frequency and its sse bytes, and
            // keepReceivingAudioAfterEndpointing is passed through unchanged; true only when the
            // native start returns 0.
            if (voconStartRecognizing(this.nativeVocon, contextHandles, audioType.frequency, audioType.sse, keepReceivingAudioAfterEndpointing) == 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean startRecognition(Map<VoconParam, Integer> params, AudioType audioType, boolean keepReceivingAudioAfterEndpointing, RecognitionListener listener) {
        if (this.nativeVocon == 0) {
            Logger.error(this, "Error starting vocon recognition: native Vocon does not exist.");
            return false;
        }
        if (params != null && params.size() > 0) {
            for (Entry<VoconParam, Integer> e : params.entrySet()) {
                VoconParam voconParam = e.getKey();
                Integer value = params.get(voconParam);
                if (voconParam.scope.intValue() == 0 && voconSetFxParam(this.nativeVocon, voconParam.id.intValue(), value.intValue(), voconParam.stringValue) != 0) {
                    Logger.error(this, "Error starting vocon recognition: unable to set parameter (" + Integer.toHexString(voconParam.id.intValue()) + ", " + value + ") ");
                    return false;
                }
            }
        }
        this.listener = listener;
        if (voconStartEndpointing(this.nativeVocon, audioType.frequency, audioType.sse, keepReceivingAudioAfterEndpointing) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public final void stopRecognition() {
        // Without an instance there is nothing to cancel, and the call does nothing.
        if (this.nativeVocon != 0) {
            voconCancelAsr(this.nativeVocon);
        }
    }

    @Override
    public final ContextError loadContext(VoconContext context) {
        // Loading runs in a fixed order: create the native context, attach the slot word classes,
        // replace the active rules, set table queries, then apply scope 1 parameters. Any failure
        // after the handle is set calls unloadContext, which detaches every slot of the context
        // and destroys it, and then FATAL is returned.
        if (context == null || this.nativeVocon == 0) {
            Logger.error(this, "Create ASR context: Invalid state.");
            return ContextError.FATAL;
        }
        String qualifiedContextId = context.getId();
        long nativeContextHandle = voconCreateAsrContext(this.nativeVocon, qualifiedContextId);
        if (nativeContextHandle == 0) {
            Logger.error(this, "Create ASR context: Unable to create native context.");
            return ContextError.FATAL;
        }
        // The handle is stored before the later steps so that unloadContext can find the context
        // if one of them fails.
        context.setHandle(nativeContextHandle);
        boolean err = false;
        List<String> slots = context.getSlotIds();
        if (slots != null && slots.size() > 0) {
            Iterator slotIterator = slots.iterator();
            while (true) {
                if (!slotIterator.hasNext()) {
                    break;
                }
                // qualifySlotName turns a bare slot id into the native slot name: with context id
                // phone.ctx, slot contact is attached as PHONE#contact, while an id already
                // holding '#' passes unchanged.
                String slotId = (String) slotIterator.next();
                // Every slot id must already have a word class in wordClasses, from
                // createWordClass or loadState; an absent entry fails on unboxing before the
                // native call.
                if (voconAttachWordClass(nativeContextHandle, qualifySlotName(qualifiedContextId, slotId), this.wordClasses.get(slotId).longValue()) != 0) {
                    Logger.error(this, "Create ASR context: Unable to attach slot " + slotId);
                    err = true;
                    break;
                }
            }
        }
        if (err) {
            unloadContext(context);
            return ContextError.FATAL;
        }
        List<String> rules = context.getRules();
        if (rules != null && rules.size() > 0) {
            // All rules are deactivated first, so afterwards only the listed rules are active;
            // rule names are qualified the same way as slots.
            if (voconDeactivateRules(nativeContextHandle) == 0) {
                Iterator ruleIterator = rules.iterator();
                while (true) {
                    if (!ruleIterator.hasNext()) {
                        break;
                    }
                    String name = (String) ruleIterator.next();
                    if (voconActivateRule(nativeContextHandle, qualifySlotName(qualifiedContextId, name)) != 0) {
                        Logger.error(this, "Create ASR context: Unable to activate rule " + name);
                        err = true;
                        break;
                    }
                }
            } else {
                Logger.error(this, "Create ASR context: Unable to deactivate rules");
                err = true;
            }
        }
        if (err) {
            unloadContext(context);
            return ContextError.FATAL;
        }
        List<VoconTableQuery> queries = context.getTableQueries();
        if (queries != null && queries.size() > 0) {
            Iterator queryIterator = queries.iterator();
            while (true) {
                if (!queryIterator.hasNext()) {
                    break;
                }
                VoconTableQuery query = (VoconTableQuery) queryIterator.next();
                // Each query string and mode go to the native context as given, and the first
                // failure skips the remaining queries.
                if (voconSetTableQuery(nativeContextHandle, query.query, query.mode) != 0) {
                    Logger.error(this, "Create ASR context: Unable to set table query " + query);
                    err = true;
                    break;
                }
            }
        }
        if (err) {
            unloadContext(context);
            return ContextError.FATAL;
        }
        Map<VoconParam, Integer> params = context.getParams();
        if (params != null && params.size() > 0) {
            Iterator paramIterator = params.entrySet().iterator();
            while (true) {
                if (!paramIterator.hasNext()) {
                    break;
                }
                Entry<VoconParam, Integer> p = (Entry) paramIterator.next();
                VoconParam voconParam = p.getKey();
                // Only scope 1 parameters are applied to the context; start methods apply the
                // scope 0 ones.
                if (voconParam.scope.intValue() == 1 && voconSetCtxParam(nativeContextHandle, voconParam.id.intValue(), params.get(voconParam).intValue(), voconParam.stringValue) != 0) {
                    Logger.error(this, "Create ASR context: Unable to set parameter " + p);
                    err = true;
                    break;
                }
            }
        }
        if (err) {
            unloadContext(context);
            return ContextError.FATAL;
        }
        return ContextError.OK;
    }

    @Override
    public final ContextError loadWakeupContext(VoconContext context) {
        if (this.nativeVocon == 0 || context == null) {
            return ContextError.FATAL;
        }
        boolean err = false;
        long[] res = new long[1];
        // Unlike loadContext, no slots, rules or table queries are applied here, only scope 1
        // parameters. res[0] receives a native flag: 1 yields OK and any other value yields
        // WARNING, provided creation and all parameters succeed.
        long handle = voconCreateWuwContext(this.nativeVocon, context.getWakeupMode(), context.getId(), context.getWakeupPhrase(), res);
        if (handle == 0) {
            return ContextError.FATAL;
        }
        // Stored before the parameters are set so that unloadContext can destroy the context if
        // one of them fails.
        context.setHandle(handle);
        Map<VoconParam, Integer> params = context.getParams();
        if (params != null && params.size() > 0) {
            Iterator paramIterator = params.entrySet().iterator();
            while (true) {
                if (!paramIterator.hasNext()) {
                    break;
                }
                Entry<VoconParam, Integer> p = (Entry) paramIterator.next();
                VoconParam voconParam = p.getKey();
                if (voconParam.scope.intValue() == 1 && voconSetCtxParam(handle, voconParam.id.intValue(), params.get(voconParam).intValue(), voconParam.stringValue) != 0) {
                    Logger.error(this, "Create ASR context: Unable to set parameter " + p);
                    err = true;
                    break;
                }
            }
        }
        if (err) {
            unloadContext(context);
            return ContextError.FATAL;
        } else if (res[0] == 1) {
            return ContextError.OK;
        } else {
            return ContextError.WARNING;
        }
    }

    @Override
    public final void unloadContext(VoconContext context) {
        // Nothing happens without an instance or a context; in that case the context keeps its
        // handle.
        if (this.nativeVocon != 0 && context != null) {
            List<String> slots = context.getSlotIds();
            if (slots != null && slots.size() > 0) {
                for (String name : slots) {
                    // Every slot of the context must still have a word class in wordClasses when
                    // detaching, so destroyWordClass must not run first for those slots.
                    long wordClassHandle = this.wordClasses.get(name).longValue();
                    String slotName = qualifySlotName(context.getId(), name);
                    voconDetachWordClass(context.getHandle(), slotName, wordClassHandle);
                }
            }
            // Destroys the context only after all of its slots are detached, then sets the handle
            // to 0.
            voconDestroyContext(this.nativeVocon, context.getHandle());
            context.setHandle(0L);
        }
    }

    @Override
    public final boolean createWordClass(String slotName) {
        boolean result = false;
        if (this.nativeVocon != 0) {
            // The word class is created empty in the current instance; put replaces any earlier
            // handle under the same slot name, and this method does not destroy that earlier
            // handle.
            long wordClassHandle = voconCreateWordClass(this.nativeVocon);
            if (wordClassHandle != 0) {
                this.wordClasses.put(slotName, Long.valueOf(wordClassHandle));
                result = true;
            }
        }
        return result;
    }

    @Override
    public final void destroyWordClass(String slotName) {
        // Makes no instance check: the map entry is removed before the native destroy, and an
        // unknown name does nothing.
        Long wordClassHandle = this.wordClasses.get(slotName);
        if (wordClassHandle != null) {
            this.wordClasses.remove(slotName);
            voconDestroyWordClass(wordClassHandle.longValue());
        }
    }

    @Override
    public final boolean hasWordClass(String slotName) {
        // Reports false whenever no instance exists, even if entries remain in wordClasses.
        if (this.nativeVocon != 0) {
            return this.wordClasses.containsKey(slotName);
        }
        return false;
    }

    @Override
    public final boolean addWordEntry(String slotName, int wordType, String value, String pronunciation) {
        if (this.nativeVocon != 0) {
            Long wordClassHandle = this.wordClasses.get(slotName);
            if (wordClassHandle != null) {
                // True only when the native call returns 0; an unknown slot or a missing instance
                // gives false without any native call.
                return voconAddWord(this.nativeVocon, wordClassHandle.longValue(), wordType, value, pronunciation) == 0;
            }
        }
        return false;
    }

    @Override
    public final boolean removeWordEntry(String slotName, int wordType, String value) {
        boolean result = true;
        Long wordClassHandle = this.wordClasses.get(slotName);
        if (wordClassHandle != null) {
            // Needs only a registered slot, not an instance; an unknown slot or a non-zero native
            // result gives false.
            int res = voconRemoveWord(wordClassHandle.longValue(), wordType, value, 1);
            if (res != 0) {
                Logger.error(this, "removeWordClassMember: voconAttachWordClass error!");
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public final boolean commitWordClass(String slotName) {
        boolean result = false;
        Long wordClassHandle = this.wordClasses.get(slotName);
        if (wordClassHandle != null) {
            // True only for a registered slot whose native commit returns 0.
            int res = voconCommitWordClass(wordClassHandle.longValue());
            result = res == 0;
        }
        return result;
    }

    @Override
    public final boolean createFuzzyMatchTable(String definition, String tableId) {
        if (this.nativeVocon != 0) {
            // definition is passed to the native table creation unchanged; a 0 handle means
            // failure, and nothing is registered.
            long fuzzyTableHandle = voconCreateFuzzyMatchTable(this.nativeVocon, definition);
            if (fuzzyTableHandle != 0) {
                // The table is registered under tableId, which the fuzzy match methods below take
                // as itemId.
                this.fuzzyMatchTables.put(tableId, Long.valueOf(fuzzyTableHandle));
                return true;
            }
        }
        return false;
    }

    @Override
    public final int createFuzzyMatchColumn(String itemId, String columnHeader, int type) {
        // itemId must have a table registered by createFuzzyMatchTable; an absent key fails on unboxing. It
        // returns the native column id, and -1 means no column.
        long fuzzyTableHandle = this.fuzzyMatchTables.get(itemId).longValue();
        // createFuzzyMatchTable registers only non-zero handles, so for a registered itemId this
        // branch returns the native column id.
        if (fuzzyTableHandle != 0) {
            return voconCreateFuzzyMatchColumn(fuzzyTableHandle, columnHeader, type);
        }
        return -1;
    }

    @Override
    public final boolean addIntegerToColumn(String itemId, int columnId, int value) {
        long fuzzyTableHandle = this.fuzzyMatchTables.get(itemId).longValue();
        // -1 is the "no column" value that createFuzzyMatchColumn returns.
        if (fuzzyTableHandle == 0 || columnId == -1) {
            return false;
        }
        return voconAddIntegerToColumn(fuzzyTableHandle, columnId, value) == 0;
    }

    @Override
    public final boolean addStringsToColumn(String itemId, int columnId, String utf8Str) {
        long fuzzyTableHandle = this.fuzzyMatchTables.get(itemId).longValue();
        if (fuzzyTableHandle == 0 || columnId == -1) {
            return false;
        }
        // utf8Str is split on ';' into one value per part: a;b;c gives three values, a;b; gives
        // two because String.split drops trailing empty parts, and an empty string gives one empty
        // value.
        return voconAddStringsToColumn(fuzzyTableHandle, columnId, utf8Str.split(";")) == 0;
    }

    @Override
    public final boolean addSpeakablesToColumn(String itemId, int columnId, String row) {
        Long fuzzyTableHandle = this.fuzzyMatchTables.get(itemId);
        // Unlike the other column adders, this one also needs an instance; because of the
        // short-circuit, an unregistered itemId fails on unboxing only when an instance exists.
        // The row is split on ';' as in addStringsToColumn.
        if (this.nativeVocon == 0 || fuzzyTableHandle.longValue() == 0 || columnId == -1) {
            return false;
        }
        return voconAddSpeakablesToColumn(this.nativeVocon, fuzzyTableHandle.longValue(), columnId, row.split(";")) == 0;
    }

    @Override
    public final boolean commitFuzzyMatchRow(String itemId) {
        long fuzzyTableHandle = this.fuzzyMatchTables.get(itemId).longValue();
        // Needs the same registered itemId; true only when the native commit returns 0.
        if (fuzzyTableHandle != 0) {
            return voconCommitFuzzyMatchRow(fuzzyTableHandle) == 0;
        }
        return false;
    }

    @Override
    public final boolean destroyFuzzyMatchTable(String itemId) {
        long fuzzyTableHandle = this.fuzzyMatchTables.get(itemId).longValue();
        boolean result = false;
        if (fuzzyTableHandle != 0) {
            result = voconDestroyFuzzyMatchTable(fuzzyTableHandle) == 0;
        }
        // The entry is removed even when the native destroy fails, so the name is free for
        // createFuzzyMatchTable again, while the result still reports the failure.
        this.fuzzyMatchTables.remove(itemId);
        return result;
    }

    @Override
    public final void deleteFile(String resName) {
        // Null names are ignored, and other names go to the file manager as given.
        if (resName != null) {
            this.fileManager.delete(resName);
        }
    }

    @Override
    public final String findFile(String filePattern) {
        // filePattern is compiled as a regex, so invalid syntax throws PatternSyntaxException;
        // when several files match, the first one in the file manager's order is returned.
        Pattern pattern = Pattern.compile(filePattern);
        String[] files = this.fileManager.findFiles(pattern);
        if (files == null || files.length <= 0) {
            return null;
        }
        return files[0];
    }

    @Override
    public final Grammar loadState(String name) {
        Grammar grammar = null;
        // For a name such as music, the grammar is read from music_status.grm.
        String statusName = name + "_status.grm";
        // Without an instance nothing is read, and null is returned.
        if (this.nativeVocon != 0) {
            FileInputStream GrinFile = this.fileManager.openFileForReading(statusName);
            if (GrinFile != null) {
                // Any read or parse failure is logged and leaves grammar null, so the word class
                // loop below is skipped and null is returned.
                try {
                    JSONObject json = JSONUtils.readFromStream(GrinFile);
                    GrinFile.close();
                    grammar = Grammar.createFromJSON(json);
                } catch (Exception ex) {
                    Logger.error(this, "loadVocon: reading Vocon from file error", ex);
                    try { GrinFile.close(); } catch (Exception ignored) { }
                }
            }
            if (grammar != null) {
                for (VoconContext context : grammar.getContexts()) {
                    for (String slotId : context.getSlotIds()) {
                        // Word classes in memory are kept and only the missing ones are loaded
                        // from their saved files.
                        if (!hasWordClass(slotId)) {
                            String slotName = buildWordClassName(name, slotId);
                            // The native name matches the one saveState writes: for name music.v1
                            // and slot PHONE#contact it is musiccontact.
                            long wordClassHandle = voconLoadWordClass(this.nativeVocon, slotName);
                            if (wordClassHandle == 0) {
                                Logger.error(this, "loadVocon (" + slotName + ") native loading vocon error");
                                // Returning here leaves the classes already loaded for earlier
                                // slots registered in wordClasses.
                                return null;
                            }
                            this.wordClasses.put(slotId, Long.valueOf(wordClassHandle));
                        }
                    }
                }
            }
        }
        return grammar;
    }

    @Override
    public final boolean saveState(String name, Grammar grammar) {
        // A null name or grammar fails before any file is touched.
        if (name == null || grammar == null) {
            return false;
        }
        String statusName = name + "_status.grm";
        if (this.nativeVocon != 0) {
            FileOutputStream slotOutStream = this.fileManager.openFileForWriting(statusName);
            if (slotOutStream != null) {
                try {
                    // The grammar JSON goes to name plus _status.grm, the same file loadState
                    // reads.
                    JSONUtils.saveToStream(grammar.toJSON(), slotOutStream);
                    slotOutStream.close();
                } catch (Exception ex) {
                    Logger.error(this, "Error saving Vocon grammar", ex);
                    try { slotOutStream.close(); } catch (Exception ignored) { }
                    return false;
                }
            }
            // Saves every registered word class, not just the slots of this grammar, and each one
            // uses the same naming as loadState uses for loading. If the status file cannot be
            // opened, the word classes are still saved.
            for (Entry<String, Long> entry : this.wordClasses.entrySet()) {
                String slotId = entry.getKey();
                Long wordClassHandle = entry.getValue();
                if (wordClassHandle != null) {
                    String slotName = buildWordClassName(name, slotId);
                    int status = voconSaveWordClass(this.nativeVocon, wordClassHandle, slotName);
                    // The first failing word class stops the loop and returns false; classes saved
                    // before it stay written.
                    if (status != 0) {
                        Logger.error(this, "saveVocon (" + slotName + ") native saving vocon error:" + status);
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean loadResource(String lmName) {
        boolean loaded = true;
        // A name that is already loaded is rejected without a native call, so each name maps to
        // one native resource.
        if (this.resources.containsKey(lmName)) {
            Logger.warn(this, "This resource is already loaded.");
            return false;
        } else if (this.nativeVocon == 0) {
            return false;
        } else {
            long[] res = new long[1];
            // res receives the resource handle; only a status of 0 together with a non-zero handle
            // registers it, to be freed later by releaseResource or release.
            int status = voconLoadResource(this.nativeVocon, lmName, res);
            if (status == 0 && res[0] != 0) {
                this.resources.put(lmName, Long.valueOf(res[0]));
                return loaded;
            }
            Logger.warn(this, "Unable to load resource (error status = " + status + ").");
            loaded = false;
            return loaded;
        }
    }

    @Override
    public final void releaseResource(String lmName) {
        if (this.nativeVocon != 0) {
            // The entry is removed before the native release, so a second call for the same name
            // only logs a warning; without an instance the entry stays in the map.
            Long resource = this.resources.remove(lmName);
            if (resource != null) {
                voconReleaseResource(this.nativeVocon, resource.longValue());
            } else {
                Logger.warn(this, "The vocon resource was never loaded or has already been released: " + lmName);
            }
        }
    }

    @Override
    public final void setVerboseLogging(boolean enabled) {
        // Makes no instance check and passes no handle, so it can run before create.
        voconEnableVerboseLogging(enabled);
    }

    // File name of a saved word class: the part of the grammar name before the first '.'
    // (or "slot") followed by the slot id without its "CONTEXT#" prefix.
    private static String buildWordClassName(String contextSlotId, String slotId) {
        if (slotId == null) {
            return null;
        }
        int index;
        String prefix;
        if (contextSlotId == null) {
            prefix = "slot";
        } else {
            // 46 is the character code of '.', so for music.v1 the prefix is music; a name without
            // '.' is used whole.
            index = contextSlotId.indexOf(46);
            if (index != -1) {
                prefix = contextSlotId.substring(0, index);
            } else {
                prefix = contextSlotId;
            }
        }
        // 35 is '#': PHONE#contact keeps contact, and the prefix is joined with no separator,
        // giving musiccontact; a slot id without '#' is appended whole.
        index = slotId.indexOf(35);
        if (index == -1) {
            return prefix + slotId;
        }
        return prefix + slotId.substring(index + 1);
    }

    // Prefixes an unqualified name with the upper-cased context id (up to its last '.') and '#'.
    private static String qualifySlotName(String contextId, String slotName) {
        if (slotName.contains("#")) {
            return slotName;
        }
        // contextId must contain '.', because lastIndexOf returns -1 otherwise and substring
        // throws. For nav.main.ctx the prefix is NAV.MAIN, giving NAV.MAIN#street; Locale.US keeps
        // the upper-casing independent of the default locale.
        String prefix = contextId.substring(0, contextId.lastIndexOf(46)).toUpperCase(Locale.US);
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append("#");
        sb.append(slotName);
        return sb.toString();
    }

    /**
     * Where a caller checks the result, int returns other than the column id from
     * voconCreateFuzzyMatchColumn count as success only when 0, and long handle returns count as
     * failure when 0.
     */
    private native int voconActivateRule(long contextHandle, String ruleName);

    private native int voconAddIntegerToColumn(long tableHandle, int columnId, int value);

    private native int voconAddSpeakablesToColumn(long voconHandle, long tableHandle, int columnId, String[] speakables);

    private native int voconAddStringsToColumn(long tableHandle, int columnId, String[] values);

    private native int voconAddWord(long voconHandle, long wordClassHandle, int wordType, String value, String pronunciation);

    private native int voconAttachWordClass(long contextHandle, String slotName, long wordClassHandle);

    private native void voconCancelAsr(long voconHandle);

    private native int voconCommitFuzzyMatchRow(long tableHandle);

    private native int voconCommitWordClass(long wordClassHandle);

    private native int voconCreate(long[] handleOut, FileManager fileManager, String language, String channel, InputDeviceListener inputDeviceListener);

    private native long voconCreateAsrContext(long voconHandle, String contextId);

    private native int voconCreateFuzzyMatchColumn(long tableHandle, String columnHeader, int type);

    private native long voconCreateFuzzyMatchTable(long voconHandle, String definition);

    private native long voconCreateWordClass(long voconHandle);

    /**
     * resultOut[0] receives the flag that loadWakeupContext reads, where 1 means OK.
     */
    private native long voconCreateWuwContext(long voconHandle, int wakeupMode, String contextId, String wakeupPhrase, long[] resultOut);

    private native int voconDeactivateRules(long contextHandle);

    private native void voconDestroy(long voconHandle);

    private native int voconDestroyContext(long voconHandle, long contextHandle);

    private native int voconDestroyFuzzyMatchTable(long tableHandle);

    private native int voconDestroyWordClass(long wordClassHandle);

    private native int voconDetachWordClass(long contextHandle, String slotName, long wordClassHandle);

    private native void voconEnableVerboseLogging(boolean enabled);

    private native int voconLoadResource(long voconHandle, String resourceName, long[] resourceOut);

    private native long voconLoadWordClass(long voconHandle, String name);

    private native void voconReleaseResource(long voconHandle, long resourceHandle);

    private native int voconRemoveWord(long wordClassHandle, int wordType, String value, int flags);

    private native int voconSaveWordClass(long voconHandle, long wordClassHandle, String name);

    private native int voconSetCtxParam(long contextHandle, int paramId, int value, String stringValue);

    private native int voconSetFxParam(long voconHandle, int paramId, int value, String stringValue);

    private native int voconSetTableQuery(long contextHandle, String query, int mode);

    private native int voconStartEndpointing(long voconHandle, int frequency, byte[] sse, boolean keepReceivingAudio);

    private native int voconStartRecognizing(long voconHandle, long[] contextHandles, int frequency, byte[] sse, boolean keepReceivingAudio);

    /**
     * Keyed by the tableId given to createFuzzyMatchTable; values are always non-zero native table
     * handles.
     */
    private final HashMap<String, Long> fuzzyMatchTables;
    private FileManager fileManager;
    /**
     * Set by the start methods just before native start; every forwarding callback reads it and
     * does nothing while it is null.
     */
    RecognitionListener listener;
    /**
     * 0 means no native instance; only a successful create sets it, and release resets it.
     */
    private long nativeVocon;
    /**
     * Resource name to native handle; release frees all of them before destroying the instance.
     */
    private final HashMap<String, Long> resources;
    /**
     * Unqualified slot id, as the context lists it, mapped to a native word class handle;
     * loadContext, unloadContext, loadState and saveState all look classes up by these keys.
     */
    private final HashMap<String, Long> wordClasses;
}
