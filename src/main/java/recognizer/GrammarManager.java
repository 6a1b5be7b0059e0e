/*
 * Builds and caches the speech grammar as static state shared by the whole process. prepareGrammar
 * rebuilds it only when needed: createManagers fills eleven word-list content managers from
 * resources and helper classes and wires them into a GrammarDepot read from the grammardepot.json
 * asset, loadScenarios takes three recognition contexts from that depot, and applyParams tunes
 * them. contextFor then hands out the context for a CommandType, and refreshContactNames later
 * swaps the contact-name words. The steps must run in that order, since each reads fields the one
 * before it set.
 */
package recognizer;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import app.voice.actions.FindActionHandler;
import app.voice.actions.LaunchIntentCommand;
import app.voice.actions.ZapCommand;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.ContactResolver;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.GrammarDepot;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.grammar.content.SimpleContentManager;
import com.ixnotec.dragon.toolkit.language.Language;
import com.ixnotec.dragon.toolkit.util.JSONUtils;
import com.ixnotec.dragon.toolkit.vocon.Grammar;
import com.ixnotec.dragon.toolkit.vocon.ParamSpecs;
import com.ixnotec.dragon.toolkit.vocon.VoconContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GrammarManager {
    private static SimpleContentManager callCancelManager = null;
    private static VoconContext digitContext = null;
    private static SimpleContentManager findManager = null;
    private static SimpleContentManager googleManager = null;
    private static SimpleContentManager helpManager = null;
    private static SimpleContentManager launchIntentManager;
    private static VoconContext localCommandContext = null;
    private static SimpleContentManager notificationManager = null;
    private static SimpleContentManager nameManager = null;
    private static SimpleContentManager callDialManager = null;
    private static SimpleContentManager locationManager = null;
    /**
     * Holds the very list last passed to refreshContactNames, not a copy; null until that method
     * is first called with a non-null list.
     */
    private static List contactNames = null;
    /**
     * Replaced by createManagers only when the JSON asset is both read and parsed; on failure it
     * keeps its earlier value, which is null on the first run.
     */
    private static GrammarDepot depot = null;
    private static Language language = null;
    /**
     * Cached result of prepareGrammar; language records which Language it was built for, so a
     * change of locale triggers a rebuild.
     */
    private static Grammar grammar = null;
    private static VoconContext prompterContext = null;
    private static final String tag = ("VoconRecogModule." + GrammarManager.class.getSimpleName());
    private static SimpleContentManager voicemailManager = null;
    private static SimpleContentManager zapIntentManager = null;

    /**
     * Sets the global debug flag first so logging in every later step follows it. Rebuilds when no
     * grammar is cached, the language is null or differs from the cached one, or the caller
     * reports a mode switch; otherwise the cached grammar is returned untouched. For example, two
     * calls with the same language and modeSwitched false build once and return the same object.
     */
    public static Grammar prepareGrammar(Context context, boolean debugFlag, boolean modeSwitched) {
        Config.debug = debugFlag;
        Language lang = LanguageMap.getCurrentLanguage();
        if (Config.debug) {
            Log.d(tag, "Language is " + lang.toString());
        }
        if (grammar == null || lang == null || !lang.equals(language) || modeSwitched) {
            if (Config.debug) {
                Log.d(tag, "Language changed reinitializing");
            }
            // The new language is recorded before the rebuild, so it is stored even if the steps
            // below fail.
            language = lang;
            createManagers(context, lang);
            // Order matters: loadScenarios reads the depot that createManagers set, and
            // applyParams writes to the contexts that loadScenarios fetched.
            loadScenarios();
            applyParams();
            grammar = depot.getVoconGrammar();
        }
        return grammar;
    }

    /**
     * All managers share the file list directory "vocon_file_lists" and the same two flags; they
     * differ only in id and seed words, drawn from string arrays, from helper classes, or from the
     * contact ranker's labels for locationManager. nameManager starts empty and is filled by
     * refreshContactNames.
     */
    private static void createManagers(Context context, Language lang) {
        notificationManager = new SimpleContentManager("ref_notifications", new FileManager(context, "vocon_file_lists"), false, true, context, toWords(context.getResources().getStringArray(R.array.commands_notification)));
        callDialManager = new SimpleContentManager("ref_calldial", new FileManager(context, "vocon_file_lists"), false, true, context, toWords(context.getResources().getStringArray(R.array.commands_call)));
        googleManager = new SimpleContentManager("ref_google", new FileManager(context, "vocon_file_lists"), false, true, context, toWords(context.getResources().getStringArray(R.array.commands_white_list)));
        voicemailManager = new SimpleContentManager("ref_voicemail", new FileManager(context, "vocon_file_lists"), false, true, context, toWords(context.getResources().getStringArray(R.array.commands_voicemail)));
        findManager = new SimpleContentManager("ref_find", new FileManager(context, "vocon_file_lists"), false, true, context, toWords(FindActionHandler.getCommands(context)));
        launchIntentManager = new SimpleContentManager("ref_launchintent", new FileManager(context, "vocon_file_lists"), false, true, context, toWords(LaunchIntentCommand.getCommandNames(context)));
        helpManager = new SimpleContentManager("help", new FileManager(context, "vocon_file_lists"), false, true, context, toWords(context.getResources().getStringArray(R.array.commands_help)));
        zapIntentManager = new SimpleContentManager("ref_zapintent", new FileManager(context, "vocon_file_lists"), false, true, context, toWords(ZapCommand.getCommands(context)));
        callCancelManager = new SimpleContentManager("ref_callcancel", new FileManager(context, "vocon_file_lists"), false, true, context, toWords(getCommandWords(context)));
        nameManager = new SimpleContentManager("name", new FileManager(context, "vocon_file_lists"), false, true, context);
        locationManager = new SimpleContentManager("location", new FileManager(context, "vocon_file_lists"), false, true, context, listToWords(Arrays.asList(ContactResolver.getRanker(context).getLabels())));
        // Each manager is refreshed once here so its content is current before the depot is built
        // on top of it.
        notificationManager.forceRefresh();
        callDialManager.forceRefresh();
        googleManager.forceRefresh();
        voicemailManager.forceRefresh();
        findManager.forceRefresh();
        zapIntentManager.forceRefresh();
        launchIntentManager.forceRefresh();
        helpManager.forceRefresh();
        callCancelManager.forceRefresh();
        nameManager.forceRefresh();
        locationManager.forceRefresh();
        try {
            JSONObject contentDefinition = JSONUtils.readFromStream(context.getAssets().open("grammardepot.json"));
            FileManager fileManager = new FileManager(context, "vocon_file_lists");
            // Eleven entries, one per manager; the entry names are the keys by which the depot
            // binds these managers to the content defined in grammardepot.json.
            GrammarDepot.ContentManagerEntry[] managerEntries = new GrammarDepot.ContentManagerEntry[11];
            managerEntries[0] = new GrammarDepot.ContentManagerEntry("ref_notifications", notificationManager);
            managerEntries[1] = new GrammarDepot.ContentManagerEntry("ref_calldial", callDialManager);
            managerEntries[2] = new GrammarDepot.ContentManagerEntry("ref_google", googleManager);
            managerEntries[3] = new GrammarDepot.ContentManagerEntry("ref_voicemail", voicemailManager);
            managerEntries[4] = new GrammarDepot.ContentManagerEntry("ref_find", findManager);
            managerEntries[5] = new GrammarDepot.ContentManagerEntry("ref_zapintent", zapIntentManager);
            managerEntries[6] = new GrammarDepot.ContentManagerEntry("ref_launchintent", launchIntentManager);
            managerEntries[7] = new GrammarDepot.ContentManagerEntry("ref_help", helpManager);
            managerEntries[8] = new GrammarDepot.ContentManagerEntry("ref_callcancel", callCancelManager);
            managerEntries[9] = new GrammarDepot.ContentManagerEntry("name", nameManager);
            managerEntries[10] = new GrammarDepot.ContentManagerEntry("location", locationManager);
            depot = GrammarDepot.createFromJSON(contentDefinition, fileManager, managerEntries);
            depot.setLanguage(lang);
        } catch (IOException e) {
            Log.e(tag, "Error reading GrammarDepot file  grammardepot.json : " + e.toString());
        } catch (JSONException e) {
            Log.e(tag, "Error loading GrammarDepot file grammardepot.json: " + e.toString());
        }
    }

    /**
     * Expects the depot to define the scenarios localCommand, spotCommandCallCancel and
     * spotCommandDigits; the rest of the class reaches them only through these three fields.
     */
    public static void loadScenarios() {
        localCommandContext = depot.getScenario("localCommand").getVoconContext();
        prompterContext = depot.getScenario("spotCommandCallCancel").getVoconContext();
        digitContext = depot.getScenario("spotCommandDigits").getVoconContext();
    }

    /**
     * One shared map, so all three contexts get identical silence and accuracy settings; it must
     * run after loadScenarios, since the contexts are null before that.
     */
    public static void applyParams() {
        Map contextParams = new HashMap();
        contextParams.put(ParamSpecs.Ctx.TSILENCE, Integer.valueOf(600));
        contextParams.put(ParamSpecs.Ctx.TSILENCE_FX, Integer.valueOf(300));
        contextParams.put(ParamSpecs.Ctx.ACCURACY, Integer.valueOf(50000));
        localCommandContext.setParams(contextParams);
        prompterContext.setParams(contextParams);
        digitContext.setParams(contextParams);
    }

    /**
     * Returns null for a known type until prepareGrammar has loaded the contexts; UNKNOWN throws
     * an Error, and a null type throws NullPointerException at the switch.
     */
    public static VoconContext contextFor(CommandType type) {
        switch (type) {
            case LOCAL_COMMAND:
                return localCommandContext;
            case PROMPTER_SPOTTER:
                return prompterContext;
            case PIN_DIGIT_SPOTTER:
                return digitContext;
            default:
                throw new Error("command type is unknown");
        }
    }

    /**
     * Skips null and empty strings, so {"call", "", "text"} yields two Words; the remaining
     * strings keep their order.
     */
    private static Word[] toWords(String[] strings) {
        List<Word> words = new ArrayList<>();
        for (String str : strings) {
            if (!TextUtils.isEmpty(str)) {
                words.add(new Word(str));
            }
        }
        return words.toArray(new Word[words.size()]);
    }

    /**
     * Copies the list into a String array first, so any element that is not a String fails with
     * ArrayStoreException.
     */
    private static Word[] listToWords(List list) {
        return toWords((String[]) list.toArray(new String[list.size()]));
    }

    /**
     * Collects the phrases for the call-cancel manager in a fixed order: yes, no, the cancel
     * string, compose, ignore, read-it-to-me, incoming-call, then the call string. Duplicates are
     * kept; only the two single strings are lowercased, using the device default locale.
     */
    public static String[] getCommandWords(Context context) {
        Resources res = context.getResources();
        List<String> phrases = new ArrayList<>();
        phrases.addAll(Arrays.asList(res.getStringArray(R.array.prompt_match_yes)));
        phrases.addAll(Arrays.asList(res.getStringArray(R.array.prompt_match_no)));
        phrases.addAll(Arrays.asList(new String[]{res.getString(R.string.spotter_cancel).toLowerCase(Locale.getDefault())}));
        phrases.addAll(Arrays.asList(res.getStringArray(R.array.prompt_match_compose)));
        phrases.addAll(Arrays.asList(res.getStringArray(R.array.prompt_match_ignore)));
        phrases.addAll(Arrays.asList(res.getStringArray(R.array.prompt_match_read_it_to_me)));
        phrases.addAll(Arrays.asList(res.getStringArray(R.array.commands_incoming_call)));
        phrases.addAll(Arrays.asList(new String[]{res.getString(R.string.spotter_call).toLowerCase(Locale.getDefault())}));
        return phrases.toArray(new String[0]);
    }

    /**
     * Ignores null. Otherwise it replaces the name manager's words with the given names and
     * refreshes it; prepareGrammar must have run first, since nameManager is null before. The
     * cached grammar object itself is not rebuilt here.
     */
    public static void refreshContactNames(List names) {
        if (names != null) {
            if (Config.debug) {
                Log.d(tag, "refreshing content manager");
            }
            String[] contacts = new String[names.size()];
            // Stores the caller's list itself, so later changes to it show through
            // getContactNames.
            contactNames = names;
            names.toArray(contacts);
            // Clearing first makes this a replacement rather than an append, so names missing from
            // the new list drop out of the manager's content.
            nameManager.clearContent();
            nameManager.addContent(toWords(contacts));
            nameManager.forceRefresh();
        }
    }

    public static List getContactNames() {
        return contactNames;
    }
}
