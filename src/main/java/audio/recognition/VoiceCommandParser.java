/*
 * Turns speech-recognizer output into command records that callers use to act on spoken commands.
 * parse hands the input items to the local AudioRecognizer and waits up to three seconds on
 * resultLock for result to be set; parseJsonResult fills result from the recognizer's JSON
 * hypotheses. The label of the first hypothesis picks the path: a plain command from labelToApp, a
 * special-app use case parsed by parseUseCase, or a call with a dialed number or ranked contact
 * names. Contact and VIP updates build a second recognizer under recogLock, and retireRecognizer
 * either promotes it to the local one or releases it. recogLock guards both recognizer fields, and
 * release frees both.
 */
package audio.recognition;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.ContactNamesListener;
import com.motorola.audiomonitor.actions.utils.ContactResolver;
import com.motorola.audiomonitor.pluginservice.InputPluginService;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MetricsUploader;

import app.voice.actions.DeviceUtils;

import app.speech.RecognitionManager;

import parse.CommandContext;
import parse.CommandRecord;
import parse.CommandParseException;
import parse.ParseResult;
import parse.Token;

import recognizer.AudioRecognizer;
import recognizer.CommandType;
import recognizer.GrammarManager;
import recognizer.RecogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCommandParser
  implements ContactNamesListener
{
  static final String LOG_TAG = "AMonitor." + VoiceCommandParser.class.getSimpleName();
  /**
   * Static, so every instance reads and replaces the same VIP list; updateVipList compares new
   * lists against it.
   */
  private static List vips = new ArrayList();
  /**
   * Maps a spoken digits word to a two-element array: the numeric text to dial, then a regex the
   * whole dialed string must match.
   */
  private final Map digitalNumberRules = new HashMap();
  private final String[] shortNumbers;
  /**
   * Grammar label to action name for commands that need no slot parsing; a later label with the
   * same text replaces the earlier action.
   */
  private final Map labelToApp = new HashMap();
  /**
   * Labels whose hypotheses go through parseUseCase instead of the plain label lookup.
   */
  private final Map specialLabelToApp = new HashMap();
  private final List openApps = new ArrayList();
  private final Context context;
  private final String voicemailName;
  private final String callLabel;
  /**
   * Created with the constructing thread's Looper, so the UpdateTask posted from onNames runs on
   * that thread.
   */
  final Handler handler = new Handler();
  long startTime;
  private long sttEndTime;
  /**
   * Guards localRecognizer and recognizer. parse takes it before resultLock, and holds it while it
   * waits, so rebuild, retire and release block during a pending parse.
   */
  final Object recogLock = new Object();
  final Object resultLock = new Object();
  private AudioRecognizer localRecognizer;
  /**
   * Cleared by parse before each recognition; the parse methods set it when a hypothesis yields a
   * command, and it stays null otherwise.
   */
  CommandRecord result;
  private final int gateThreshold = 100;
  private final int retryDelayMs = 1500;
  long lastActivityTime = 0L;
  AudioRecognizer recognizer;
  List parseInput;
  private Resources res;
  RecognitionManager sttEngine;
  AtomicBoolean listening = new AtomicBoolean(false);
  private final int sessionId;
  List wordList;
  ArrayList matchedWords = new ArrayList();
  /**
   * Starts at Integer.MAX_VALUE and is overwritten with the name slot's confidence each time
   * parseUseCase meets a name slot.
   */
  int bestNameConfidence = 2147483647;
  private boolean nameAdded;
  private final RecogListener recognizerListener = new RecognitionCallback(this);


 /**
  * Registers the command labels, loads the digit-dialing rules, then creates the local recognizer
  * and the speech-to-text engine. The recognizer listener is a field initializer, so it already
  * exists when the recognizer is built at the end.
  */
 public VoiceCommandParser(Context context, int sessionId)
  {
    this.sttEngine = null;
    this.context = context;
    this.res = this.context.getResources();
    this.callLabel = this.res.getString(R.string.calldial_label);
    addCommand("notifications", this.res.getString(R.string.notifications_label), false, false);
    addCommand("voicemail", this.res.getString(R.string.voicemail_label), false, false);
    addCommand("find", this.res.getString(R.string.find_label), false, false);
    addCommand("zap", this.res.getString(R.string.zap_label), false, false);
    // The three specialApp registrations are the only ones routed to parseUseCase; the last flag
    // also adds them to openApps.
    addCommand("wa_app_send", this.res.getString(R.string.whatsapp_send_label), true, true);
    addCommand("yt_play", this.res.getString(R.string.youtube_play_label), true, true);
    addCommand("fb_status", this.res.getString(R.string.facebook_status_label), true, true);
    addCommand("launchintent", this.res.getString(R.string.intent_label), false, false);
    addCommand("help", this.res.getString(R.string.help_label), true, false);
    // Every alias maps to the same action in labelToApp, so any of them produces a plain command
    // record.
    addCommandAliases("vine", DeviceUtils.getVineAliases(this.context), true);
    addCommand("google", this.res.getString(R.string.whitelist_label), true, false);
    this.shortNumbers = this.res.getStringArray(R.array.digitals_short_numbers);
    this.voicemailName = this.res.getString(R.string.voicemail_contact_name).toLowerCase(Locale.getDefault());
    String[] dExtStrings = this.res.getStringArray(R.array.digital_call_ext_string);
    String[] dExtNumerics = this.res.getStringArray(R.array.digital_call_ext_numeric);
    String[] dExtRegexps = this.res.getStringArray(R.array.digital_call_ext_regexp);
    // Rules are loaded only when all three arrays have the same length. Otherwise the map stays
    // empty, and every digits slot is dialed exactly as spoken.
    if ((dExtStrings.length == dExtNumerics.length) && (dExtStrings.length == dExtRegexps.length)) {
      for (int i = 0; i < dExtStrings.length; i++) {
        this.digitalNumberRules.put(dExtStrings[i], new String[] { dExtNumerics[i], dExtRegexps[i] });
      }
    }
    this.sessionId = sessionId;
    this.localRecognizer = new AudioRecognizer(this.sessionId, this.recognizerListener, CommandType.LOCAL_COMMAND);
    this.sttEngine = new RecognitionManager(this.context, "GOOGLEONLINE", this.sessionId);
  }

  /**
   * Null or empty inputs are ignored, so a missing resource string registers nothing. specialApp
   * decides which map gets the label, and so which branch of parseJsonResult handles it.
   */
  private void addCommand(String action, String commandText, boolean additionalParameterMode, boolean specialApp) {
      if ((action == null) || (commandText == null) || (commandText.isEmpty()))
        return;
      if (!specialApp)
        this.labelToApp.put(commandText, action);
      else
        this.specialLabelToApp.put(commandText, action);
      if (additionalParameterMode)
        this.openApps.add(action);
  }

  /**
   * Puts each alias into labelToApp only, never the special map; the action is added to openApps
   * once, however many aliases there are.
   */
  private void addCommandAliases(String action, String[] aliases, boolean additionalParameterMode) {
      if ((action == null) || (aliases == null) || (aliases.length == 0))
        return;
      String[] arrayOfString = aliases; int i = arrayOfString.length; for (int j = 0; j < i; j++) {
        String s = arrayOfString[j];
        this.labelToApp.put(s, action);
      }
      if (additionalParameterMode)
        this.openApps.add(action);
  }
  /**
   * Runs one blocking recognition and returns its CommandRecord. Throws CommandParseException when
   * the local recognizer is missing or not ready, or when no result arrives within three seconds.
   */
  public CommandContext parse(ParseResult cp)
    throws CommandParseException
  {
    CommandRecord found;
    synchronized (this.recogLock)
    {

      if(EulaManager.enabled) {
          Log.d(LOG_TAG, "parse():mRecogLock:Acquired");
      }
      if ((this.localRecognizer == null) || (!this.localRecognizer.isReady()))
        throw new CommandParseException("Not ready");
      List p = cp.getItems();
      // Kept in parseInput so the input of the current recognition stays reachable from the
      // instance.
      this.parseInput = p;
      synchronized (this.resultLock)
      {
      if(EulaManager.enabled) {
    	  Log.d(LOG_TAG, "parse():mResultLock:Acquired");
      }
        // Cleared before recognize starts, so a record left from an earlier call cannot be
        // mistaken for this call's answer.
        this.result = null;
        this.localRecognizer.recognize(p);
        try {
          // wait releases resultLock, so result can be set and the lock notified while parse is
          // blocked. An interrupt or a wake-up with no result falls through to the null check.
          this.resultLock.wait(3000L);
        } catch (InterruptedException e) {
          // a missing result is handled as a timeout below
        }
        if (this.result == null) {
          if(EulaManager.enabled) {
        	  Log.d(LOG_TAG, "Recognizer timeout");
          }
          // On timeout the pending recognition is cancelled before the locks are released, so a
          // late answer does not belong to a finished call.
          this.localRecognizer.cancel();
        }
        found = this.result;
      }
    }
	if(EulaManager.enabled) {
		Log.d(LOG_TAG, "Locks Released");
	}
    // result is copied while resultLock is held, so this check and the return see this call's
    // outcome.
    if (found == null) {
      throw new CommandParseException("No result found");
    }

    return found;
  }

  /**
   * Sends the transcription to the speech-to-text engine; the returned string and the time since
   * startTime are only logged, and only when logging is enabled.
   */
  final void logTranscription(List transcription)
  {
    String sttString = this.sttEngine.recognize(transcription);
    if(EulaManager.enabled) {
        this.sttEndTime = System.currentTimeMillis();
        Log.d(LOG_TAG, "STT End: " + this.sttEndTime);
        Log.d(LOG_TAG, "STT string: " + sttString);
        Log.d(LOG_TAG, "Done in time " + (this.sttEndTime - this.startTime) + " ms.");
    }
  }

  /**
   * Reads muc.rawres._hypotheses and uses only the first hypothesis to choose the command. Any
   * JSONException stops parsing and leaves result as it is, but the metrics and listener calls at
   * the end still run.
   */
  void parseJsonResult(int overallConfidenceLevel, JSONObject muc)
  {
    JSONObject rawres = null;
    String returnedItem = null;
    int score = 0;
    int gateConfidence = 0;
    try
    {
      rawres = muc.getJSONObject("rawres");
      if(EulaManager.enabled) {
    	  Log.d(LOG_TAG, rawres.toString());
      }
      // throws if the key is missing
      rawres.get("_isInGrammar");

      JSONArray hypotheses = rawres.getJSONArray("_hypotheses");
      int hypothesisCount = hypotheses.length();
      if(EulaManager.enabled) {
    	  Log.d(LOG_TAG, "Hypothesis Count: " + hypothesisCount + " Overall Confidence: " + overallConfidenceLevel);
          for (int i = 0; i < hypothesisCount; i++) {
            JSONObject item = hypotheses.getJSONObject(i);
            String conf = item.getString("_conf");
            String startRuleTemp = item.getString("_startRule");
            Log.d(LOG_TAG, "item: " + i + " Conf: " + conf + " StartRule: " + startRuleTemp);
          }
      }
      JSONObject firstHypothesis = hypotheses.getJSONObject(0);
      String startRule = firstHypothesis.getString("_startRule");
      // _startRule must contain '#'; the text after the first '#' is the label. For example
      // "main#find" gives "find".
      returnedItem = startRule.split("#")[1];
      if(EulaManager.enabled) {
    	  Log.d(LOG_TAG, "returnedItem 1" + returnedItem);
      }
      gateConfidence = firstHypothesis.getInt("_conf");

      JSONArray subItems = firstHypothesis.getJSONArray("_items");
      JSONObject firstSubItem = subItems.getJSONObject(0);
      JSONArray secondLevelSubItems = firstSubItem.getJSONArray("_items");
      JSONObject firstWord = secondLevelSubItems.getJSONObject(0);
      // The first word of the first slot; only the plain-command branch uses it, as the record's
      // name.
      String word = firstWord.getString("_orthography");

      if (this.labelToApp.containsKey(returnedItem)) {
        String app = (String)this.labelToApp.get(returnedItem);
        this.result = new CommandRecord(app);
        this.result.put("name", word);
        if(EulaManager.enabled) {
        	Log.d(LOG_TAG,"setting word to " + word);
        }
      }
      else if (this.specialLabelToApp.containsKey(returnedItem))
      {
        String app = (String)this.specialLabelToApp.get(returnedItem);
        if (app != null)
        {
          parseUseCase(firstHypothesis, overallConfidenceLevel, app);
        }

      }
      else if ((returnedItem.equals(this.callLabel)) && (overallConfidenceLevel > 3000)) {
        boolean isDExtentionCommand = false;
        Object filledSlot;
        score = firstHypothesis.getInt("_score");
        subItems = firstHypothesis.getJSONArray("_items");
        StringBuilder sb = new StringBuilder();
        int vlen = subItems.length();
        boolean isCallDial = true;
        // Concatenates slot values into one string without separators: name slots add their word,
        // digits slots add either the mapped numeric text or the spoken word. Location is read but
        // adds nothing.
        for (int i = 0; i < vlen; ++i) {
          firstSubItem = subItems.getJSONObject(i);
          String slotName = firstSubItem.getString("_name");
          slotName = slotName.split("#")[1];
          if (slotName.equals("name")) {
            secondLevelSubItems = firstSubItem.getJSONArray("_items");
            firstWord = secondLevelSubItems.getJSONObject(0);
            filledSlot = firstWord.getString("_orthography");
            sb.append((String)filledSlot);
          }
          else if (slotName.equals("location")) {
        	  secondLevelSubItems = firstSubItem.getJSONArray("_items");
        	  firstWord = secondLevelSubItems.getJSONObject(0);
        	  filledSlot = firstWord.getString("_orthography");
          } else if (slotName.equals("digits")) {
            isDExtentionCommand = true;
            secondLevelSubItems = firstSubItem.getJSONArray("_items");
            firstWord = secondLevelSubItems.getJSONObject(0);
            filledSlot = firstWord.getString("_orthography");
            if (this.digitalNumberRules.containsKey(filledSlot)) {
              String[] digitRule = (String[])this.digitalNumberRules.get(filledSlot);
              if ((digitRule == null) || (digitRule.length != 2)) {
                isCallDial = false;
              }
              else
              {
                sb.append(digitRule[0]);
                // The regex is checked against everything built so far, including earlier name or
                // digit text, not only the mapped part.
                if (!sb.toString().matches(digitRule[1])) {
                  isCallDial = false;
                }
              }
            }
            else {
              sb.append((String)filledSlot);
            }
          }
        }
        if (sb.length() != 0) {
          // Any digits slot makes this a number dial. The record is made only if the number is
          // allowed and every rule lookup passed; otherwise result stays null.
          if (isDExtentionCommand) {
              if (ContactResolver.isNumberAllowed(this.context, sb.toString(), this.shortNumbers) && isCallDial) {
                  this.result = new CommandRecord("call");
                  this.result.put("telephoneNumber", sb.toString());
              }
          } else {
              this.result = new CommandRecord("call");
              List voiceSearchMatches = null;
              // Name dials add a token for each top hypothesis within 100 of the overall
              // confidence, so several similar contacts can reach the record.
              voiceSearchMatches = collectItems(hypotheses, overallConfidenceLevel, 100);
              Iterator i = voiceSearchMatches.iterator();
              while (i.hasNext()) {
                Token item = (Token)i.next();
                this.result.addEntry(item);
              }
              setCheckCallCommand("");
          }
        }
      }

      // Confidence fields are added to whichever record was made. score is set only on the call
      // path, so other commands report 0.
      if (this.result != null) {
        this.result.put("gate_confidence", Integer.toString(gateConfidence));
        this.result.put("confidence", Integer.toString(overallConfidenceLevel));
        this.result.put("score", Integer.toString(score));
      }
    }
    catch (JSONException je)
    {
       Log.e(LOG_TAG, "JSONException in parseJsonResult");
    }
    MetricsUploader.getInstance().recordNuanceResult(muc.toString());
    InputPluginService.getActiveListener().onNuanceResults(muc);
  }


  /**
   * Creates the record before reading any slot, so a JSONException partway through still leaves a
   * record with the action and no fields. It also rebuilds matchedWords from the slot sequence.
   */
  private void parseUseCase(JSONObject firstHypothesis, int overallConfidenceLevel, String tpname)
  {
    try
    {
      int score = firstHypothesis.getInt("_score");
      int gateConfidence = firstHypothesis.getInt("_conf");
      JSONArray subItems = firstHypothesis.getJSONArray("_items");
      int vlen = subItems.length();
      boolean questionTraining = false;
      boolean voiceExercise = false;
      String key = this.context.getResources().getString(R.string.saying);
      String generic = "name";
      String app = "app_name";
      String commandText = null;
      String utteredCommand = null;
      String training = null;
      String usecaseType = null;
      String uttered_app_name = null;
      String unknown_speech = null;
      String uttered_msg = null;
      this.result = new CommandRecord(tpname);
      this.matchedWords.clear();
      int bestNoiseConf = -1;
      ArrayList words = new ArrayList();
      // Builds the word sequence. An app_name slot adds fixed tokens and, once, a "name"
      // placeholder, which a later name slot removes after adding its real word. unknown_speech
      // with a higher confidence than any seen before moves the single "?" to the end.
      for (int i = 0; i < vlen; ++i)
      {
        JSONObject item = subItems.getJSONObject(i);
        String slotName = item.getString("_name");
        slotName = slotName.split("#")[1];
        if (slotName.equals("app_name")) {
          words.add("whatsapp");
          words.add("epsilon");
          words.add("epsilon");
          if (!voiceExercise)
          {
            words.add("name");
            voiceExercise = true; }
        }
        else
        {
          if (slotName.equals("yt_app_name")) {
            words.add("epsilon");
            words.add("youtube");

            continue;
          }if (slotName.equals("fb_app_name")) {
            words.add("epsilon");
            words.add("fb");
            words.add("epsilon");

            continue;
          }

          if (slotName.equals("unknown_speech")) {
            JSONArray secondLevelSubItems = item.getJSONArray("_items");
            JSONObject firstWord = secondLevelSubItems.getJSONObject(0);
            int myConf = firstWord.getInt("_conf");
            if (myConf > bestNoiseConf)
            {
              bestNoiseConf = myConf;

              if ((voiceExercise) && (!questionTraining))
              {
                words.add(key);
              }
              // Removing and re-adding keeps at most one "?", always last. For example,
              // confidences 40 then 70 move it twice, while 70 then 40 leave it after the first.
              if (words.contains("?")) {
                words.remove(words.indexOf("?"));
              }
              words.add("?");
            }
          } else {
            JSONArray secondLevelSubItems = item.getJSONArray("_items");
            JSONObject firstWord = secondLevelSubItems.getJSONObject(0);
            String word = firstWord.getString("_orthography");
            words.add(word);
          }

          if (slotName.equals("name")) {
            if (words.contains("name")) {
              words.remove("name");
            }
            voiceExercise = true;
            JSONArray secondLevelSubItems = item.getJSONArray("_items");
            JSONObject firstWord = secondLevelSubItems.getJSONObject(0);
            this.bestNameConfidence = firstWord.getInt("_conf");
          }
          if (slotName.equals("saying")) {
            questionTraining = true;
          }
        }
      }
      this.matchedWords = words;
      if(EulaManager.enabled) {
    	  Log.d(LOG_TAG, "matched words: " + this.matchedWords.toString());
      }
      // The action name is compared, ignoring case, with the three label strings. When none
      // matches, only the defaults set above go into the record.
      if (tpname.equalsIgnoreCase(this.res.getString(R.string.whatsapp_send_label))) {
    	  if(EulaManager.enabled)
    		  Log.d(LOG_TAG, "WhatsApp UseCase");
          // Each slot's first word is its value; if a slot name repeats, the last value wins.
          for (int i = 0; i < vlen; ++i)
          {
              JSONObject item = subItems.getJSONObject(i);

              String slotName = item.getString("_name");

                  slotName = slotName.split("#")[1];
                  JSONArray secondLevelSubItems = item.getJSONArray("_items");
                  JSONObject firstWord = secondLevelSubItems.getJSONObject(0);
                  String slotValue = firstWord.getString("_orthography");
                  if (slotName.equals("post")) {
                    usecaseType = "post";
                    utteredCommand = slotValue;
                  }
                  else if (slotName.equals("generics")) {
                    commandText = slotValue;
                  }
                  else if (slotName.equals("name")) {
                    generic = slotValue;
                  }
                  else if (slotName.equals("app_name")) {
                    app = "whatsapp";
                    uttered_app_name = slotValue;
                  }
                  else if (slotName.equals("saying")) {
                    training = slotValue;
                  }
                  else if (slotName.equals("unknown_speech")) {
                    unknown_speech = slotValue;
                  }

          }

      } else if (tpname.equalsIgnoreCase(this.res.getString(R.string.youtube_play_label))) {
    	  if(EulaManager.enabled)
    		  Log.d(LOG_TAG, "YouTube Usecase");
            for (int i = 0; i < vlen; ++i)
            {
                JSONObject item = subItems.getJSONObject(i);

                String slotName = item.getString("_name");

                slotName = slotName.split("#")[1];
                JSONArray secondLevelSubItems = item.getJSONArray("_items");
                JSONObject firstWord = secondLevelSubItems.getJSONObject(0);
                String slotValue = firstWord.getString("_orthography");
                if (slotName.equals("play")) {
                  usecaseType = "play";
                  utteredCommand = slotValue;
                }
                else if (slotName.equals("generics")) {
                  commandText = slotValue;
                }
                else if (slotName.equals("yt_app_name")) {
                  app = "youtube";
                  uttered_app_name = slotValue;
                }
                else if (slotName.equals("unknown_speech")) {
                  unknown_speech = slotValue;
                }

            }

      }
      else if (tpname.equalsIgnoreCase(this.res.getString(R.string.facebook_status_label))) {
    	  if(EulaManager.enabled)
    		  Log.d(LOG_TAG, "Facebook Usecase");
            for (int i = 0; i < vlen; ++i)
            {
                JSONObject item = subItems.getJSONObject(i);

                String slotName = item.getString("_name");

                slotName = slotName.split("#")[1];
                JSONArray secondLevelSubItems = item.getJSONArray("_items");
                JSONObject firstWord = secondLevelSubItems.getJSONObject(0);
                String slotValue = firstWord.getString("_orthography");
                if (slotName.equals("post")) {
                  usecaseType = "post";
                  utteredCommand = slotValue;
                }
                else if (slotName.equals("message")) {
                  uttered_msg = slotValue;
                }
                else if (slotName.equals("generics")) {
                  commandText = slotValue;
                }
                else if (slotName.equals("fb_app_name")) {
                  app = "facebook";
                  uttered_app_name = slotValue;
                }
                else if (slotName.equals("saying")) {
                  training = slotValue;
                }
                else if (slotName.equals("unknown_speech")) {
                  unknown_speech = slotValue;
                }

            }
      }

      if(EulaManager.enabled) {
    	  Log.d(LOG_TAG, "whatsApp case -ParseResult = " + this.result);
      }
      if (this.result != null) {
        // tp_usecase may be null when no post or play slot was heard. app and name fall back to
        // "app_name" and "name", so both keys are always written.
        this.result.put("tp_usecase", usecaseType);
        this.result.put("app_name", app);
        if (commandText != null) {
          this.result.put("generics", commandText);
        }
        if (training != null) {
          this.result.put("saying", training);
        }
        if (generic != null) {
          this.result.put("name", generic);
        }
        if (utteredCommand != null) {
          this.result.put("uttered_command", utteredCommand);
        }
        if (uttered_app_name != null) {
          this.result.put("uttered_app_name", uttered_app_name);
        }
        if (unknown_speech != null) {
          this.result.put("unknown_speech", unknown_speech);
        }
        if (uttered_msg != null) {
          // Put after the post command, so in the status use case a message slot replaces
          // uttered_command.
          this.result.put("uttered_command", uttered_msg);
        }
        this.result.put("gate_confidence", Integer.toString(gateConfidence));
        this.result.put("confidence", Integer.toString(overallConfidenceLevel));
        this.result.put("score", Integer.toString(score));
      }
    }
    catch (JSONException je) {
       Log.e(LOG_TAG, "JSONException in parseJsonResult");
    }
  }

  /**
   * Returns {name, location}. Name slots are joined with no separator; a later location replaces
   * an earlier one. A digits slot returns both as null at once, so collectItems makes no token for
   * number hypotheses.
   */
  private String[] extractNameAndLocation(JSONObject hypothesis)
  {
    String[] result = new String[2];
    StringBuilder name = new StringBuilder();
    StringBuilder location = null;
    try {
      JSONArray subItems = hypothesis.getJSONArray("_items");
      int vlen = subItems.length();
      for (int i = 0; i < vlen; ++i)
      {
        JSONObject firstSubItem = subItems.getJSONObject(i);
        String slotName = firstSubItem.getString("_name");
        slotName = slotName.split("#")[1];
        if (slotName.equals("name")) {
          JSONArray secondLevelSubItems = firstSubItem.getJSONArray("_items");
          JSONObject firstWord = secondLevelSubItems.getJSONObject(0);
          String filledSlot = firstWord.getString("_orthography");
          name.append(filledSlot);
        }
        else if (slotName.equals("location")) {
          JSONArray secondLevelSubItems = firstSubItem.getJSONArray("_items");
          JSONObject firstWord = secondLevelSubItems.getJSONObject(0);
          String filledSlot = firstWord.getString("_orthography");
          location = new StringBuilder(filledSlot);
        } else if (slotName.equals("digits")) {
          return result;
        }
      }
    } catch (JSONException e) {
    }

    if ((name != null) && (name.length() != 0)) {
      result[0] = name.toString();
    }
    if ((location != null) && (location.length() != 0)) {
      result[1] = location.toString();
    }
    return result;
  }

  /**
   * The location word is turned into a contact type by the ranker and paired with the name and the
   * hypothesis confidence.
   */
  private Token buildItem(String name, String location, int voiceSearchConf)
  {
    Token voiceSearchMatch = new Token(name, ContactResolver.getRanker(this.context).getType(location), voiceSearchConf);
    return voiceSearchMatch;
  }

  /**
   * Walks the hypotheses in array order and stops at the first whose confidence is more than diff
   * below bestConf. For example, with bestConf 5000 and diff 100, confidences 4950 then 4890 keep
   * the first and stop at the second, whatever follows.
   */
  private List collectItems(JSONArray hypotheses, int bestConf, int diff)
  {
    String[] nl = null;
    ArrayList voiceSearchMatches = new ArrayList();
    JSONObject hypothesis = null;
    int vlen = hypotheses.length();
    for (int i = 0; i < vlen; ++i)
    {
      int conf = 2147483647;
      try {
        hypothesis = hypotheses.getJSONObject(i);
        conf = hypothesis.getInt("_conf");
      } catch (JSONException jse) {
        // A JSON error becomes an Error, which the JSONException catch in parseJsonResult does not
        // catch.
        throw new Error("from parsing in VoconAudioParser");
      }
      if (bestConf - conf > diff) {
        break;
      }
      nl = extractNameAndLocation(hypothesis);
      if ((nl != null) && (nl[0] != null)) {
        Token voiceSearchMatch = buildItem(nl[0], nl[1], conf);
        voiceSearchMatches.add(voiceSearchMatch);
      }
    }
    return voiceSearchMatches;
  }

  /**
   * result must be non-null here; the call path creates it just before.
   */
  private void setCheckCallCommand(String name)
  {
    this.result.put("CHECK_CALL_COMMAND", name);
  }

  /**
   * Adds the voicemail contact name when missing, changing the caller's list, and records whether
   * it was added. The grammar update then runs through the handler.
   */
  @Override
  public void onNames(List contactsNames)
  {
    this.nameAdded = (!contactsNames.contains(this.voicemailName));
    if (this.nameAdded) {
      contactsNames.add(this.voicemailName);
    }
    this.handler.post(new UpdateTask(this, contactsNames));
  }

  /**
   * Runs only when logging is enabled. It replaces the shared VIP list, rebuilds the recognizer
   * and shows the count in a toast.
   */
  final void setVipList(final List list) {
	  if(EulaManager.enabled) {
		  if (vips == null) {
	            Log.d(LOG_TAG, "no vips added.  myVipLists = null");
	        }
	        else {
	          vips.clear();
	          vips.addAll(list);
	          rebuildRecognizer(list);
	          if (list != null) {
	            Log.d(LOG_TAG, "num vips added : " + list.size());
	            Toast.makeText(this.context, "num vips added: " + list.size(), Toast.LENGTH_LONG).show();
	          }
	          else {
	            Log.d(LOG_TAG, "no vips added. viplists = null");
	          }
	        }
	  }
  }

  /**
   * Rebuilds only when the set of contacts changed. Each new entry is removed from the old list; a
   * failed removal, or anything left over, means a change. Old [A,B], new [A] leaves B, so it
   * rebuilds; old [A], new [A] leaves nothing, so it does not.
   */
  final synchronized void updateVipList(final List newVipList) {
      boolean hasNewVipContacts = false;
      if(EulaManager.enabled) {
    	  Log.d(LOG_TAG, "Verify vip lists");
      }
      for (Iterator it = newVipList.iterator(); it.hasNext(); ) {
    	  String con = (String)it.next();
        if (!vips.remove(con)) {
          hasNewVipContacts =true;
          break;
        }
      }
      if ((!hasNewVipContacts) && (vips.size() > 0)) {
    	  hasNewVipContacts = true;
      }
      vips.clear();
      vips.addAll(newVipList);

      if (hasNewVipContacts){
    	  if(EulaManager.enabled) {
    		  Log.d(LOG_TAG, "Has new vip lists, updating vip contacts");
    	  }
          rebuildRecognizer(vips);
      }
  }

  /**
   * Refreshes the grammar and builds the new recognizer outside the lock, then swaps it in as the
   * pending recognizer under recogLock. The displaced one is released after the lock is dropped. A
   * null list does nothing.
   */
  private void rebuildRecognizer(List l)
  {
    if (l != null) {
      if(EulaManager.enabled) {
    	  Log.d(LOG_TAG, "updating contacts and creating new recognizer");
      }
      GrammarManager.refreshContactNames(l);
      AudioRecognizer fresh = new AudioRecognizer(this.sessionId, this.recognizerListener, CommandType.LOCAL_COMMAND);
      AudioRecognizer pending;
      synchronized (this.recogLock) {
        pending = recognizer;
        recognizer = fresh;
      }
      if (pending != null) {
        pending.release();
      }
    }
  }

  /**
   * Acts only when obsolete is still the pending recognizer. With replace, it becomes the local
   * recognizer and the old local one is released outside the lock; without it, it is released and
   * cleared. A stale recognizer changes nothing.
   */
  void retireRecognizer(AudioRecognizer obsolete, boolean replace) {
    if (obsolete == null)
      return;
    AudioRecognizer released = null;
    synchronized (this.recogLock) {
      if (obsolete == this.recognizer)
        if (replace) {
          released = this.localRecognizer;
          this.localRecognizer = this.recognizer;
          this.recognizer = null;
        }
        else {
          this.recognizer.release();
          this.recognizer = null;
        }
    }
    if (released != null) {
      released.release();
    }
  }

  /**
   * Frees both recognizers under recogLock, so it waits out a parse in progress. Later parse calls
   * throw "Not ready".
   */
  public void release() {
    synchronized (this.recogLock) {
      if (this.recognizer != null) {
        this.recognizer.release();
        this.recognizer = null;
      }
      if (this.localRecognizer != null) {
        this.localRecognizer.release();
        this.localRecognizer = null;
      }
    }
    if(EulaManager.enabled)
    	Log.d(LOG_TAG, "cleaned up");
  }
}
