/*
 * Provides static helpers for a voice-monitoring app: file, asset and hash I/O, locating
 * trigger-phrase model files, preference access, sticky status broadcasts, notifications, text
 * shaping for speech, and reflection into hidden platform audio APIs. Model paths come from file
 * names that resolveSensoryPath or resolveNuancePath map to a copy under AppConfig.modelPath when
 * one exists, else to a fixed /system/vendor folder. prepareModelFiles relies on that: it deletes
 * files with old prefixes, copies raw assets, and only then unzips the paths that still resolve to
 * a system folder. The selected trigger lives in default SharedPreferences under key_phrase, and
 * configurePhraseModels records the matching model files there under acousticmodel and
 * languagemodel. Status is computed by getAovStatus and sent by broadcastMonitorStatus, which also
 * stores it in AppConfig.monitorStatus.
 */
package com.motorola.audiomonitor.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.Base64;
import android.util.Log;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.MonitorApplication;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.uis.ClickableLinkStyle;
import com.motorola.audiomonitor.uis.LocationAccessDialog;
import com.motorola.audiomonitor.uis.SettingActivity;
import com.motorola.audiomonitor.uis.training.TrainingCompletedActivity;
import com.motorola.audiomonitor.uis.training.TrainingTriggerRecordingActivity;
import recognizer.AudioRecognizer;
import recognizer.Config;
import recognizer.LanguageMap;
import report.Stats;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Every member is static and the class keeps no mutable state of its own; shared state lives in
 * AppConfig fields and the default SharedPreferences.
 */
public class AovUtils {
    static final String LOG_TAG = "AMonitor." + AovUtils.class.getSimpleName();

    /**
     * A locale counts as supported only when LanguageMap.normalizeLocale hands back an equal
     * locale; any change made by normalizing is treated as having no parser for that exact locale,
     * and the miss is logged.
     */
    public static boolean isLocaleSupported(Locale locale) {
        if (!locale.equals(LanguageMap.normalizeLocale(locale))) {
            Log.i(LOG_TAG, "Parser not found for system locale, " + locale + ".  Disabling local commands");
            return false;
        }
        return true;
    }

    /**
     * The source is rewound, so bytes from index 0 up to its limit are copied whatever its
     * position was, into a new heap buffer of the same capacity. Example: capacity 100, limit 60
     * gives a copy with capacity 100, position 0 and limit 60 after flip. The source is rewound
     * again, so its position ends at 0 rather than where the caller left it.
     */
    public static ByteBuffer copyByteBuffer(ByteBuffer srcBuffer) {
        ByteBuffer dstBuffer = ByteBuffer.allocate(srcBuffer.capacity());

        srcBuffer.rewind();
        dstBuffer.put(srcBuffer);
        srcBuffer.rewind();
        dstBuffer.flip();

        return dstBuffer;
    }

    /**
     * Absolute paths are written directly; a relative name goes through openFileOutput, which
     * takes a plain name inside the app's private files folder. Both paths replace existing
     * contents rather than appending. Returns true only when the write finishes without an
     * exception; any exception is logged and gives false.
     */
    public static boolean writeFile(Context context, String file, byte[] data)
    {
        FileOutputStream fileStore = null;
        boolean rc = false;

        try {
            File outFilename = new File(file);

            if(outFilename.isAbsolute()) {
                 fileStore = new FileOutputStream(outFilename);
            }
            else {
                 fileStore = context.openFileOutput(file, Context.MODE_PRIVATE);
            }
            fileStore.write(data);
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "writeStorage: " + e.getMessage());
            // Returning here still runs the finally block, so the stream is closed before false
            // reaches the caller.
            return rc;
        }
        finally {
            if (fileStore != null)
            {
                try {
                    fileStore.close();
                } catch (IOException e) {
                }
            }
        }
        rc = true;
        return rc;
    }

    /**
     * The array is sized from available() and filled with one read; close runs in finally even if
     * read throws, and an IOException is passed on to the caller rather than caught.
     */
    public static byte[] readRawResource(Context context, int resId) throws IOException {
        InputStream   resource = context.getResources().openRawResource(resId);
        byte[]        raw;

        try {
            raw = new byte[resource.available()];
            resource.read(raw);
        }
        finally {
            resource.close();
        }
        return raw;
    }

    /**
     * Existence is tested by trying to open the asset: any exception leaves resource null and
     * gives false, while a successful open is closed straight away and gives true.
     */
    public static boolean assetExists(Context context, String assetName) {
        InputStream resource = null;

        try {
            resource = context.getAssets().open(assetName);
        }
        catch (Exception e) { }
        if (resource == null) {
            return false;
        }
        try {
            resource.close();
        }
        catch (IOException e) { }
        return true;
    }

    /**
     * Same available()-sized single read as readRawResource, but any failure is logged and turned
     * into a null return, so every caller has to check for null.
     */
    public static byte[] readAsset(Context context, String assetName) {
        InputStream   resource = null;
        byte[]        raw = null;

        try {
            resource = context.getAssets().open(assetName);
            raw = new byte[resource.available()];
            resource.read(raw);
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Failed to open asset");
            raw = null;
        }
        finally {
            if (resource != null) {
                try {
                    resource.close();
                }
                catch (IOException e) {}
            }
        }
        return raw;
    }

    /**
     * Chains readAsset and writeFile; false covers both a missing or unreadable asset and a failed
     * write, and either case is logged with the destination name.
     */
    public static boolean copyAssetToFile(Context context, String assetName, String file) {
        boolean rc = false;
        byte[] assetData = AovUtils.readAsset(context, assetName);
        if (assetData != null) {
            rc = AovUtils.writeFile(context, file, assetData);
        }
        if (!rc) {
            Log.e(LOG_TAG, "copy asset data failed: file=" + file);
        }
        return rc;
    }

    /**
     * The asset name is the text before the first dot of sourcePath with 'R.raw.' in front, and
     * the data is written back to sourcePath itself; for example 'model.raw' reads asset
     * 'R.raw.model' and writes 'model.raw'. A missing asset returns false without a log line.
     */
    public static boolean copyRawFile(Context context, String sourcePath) {
        String[] parts = sourcePath.split("\\.");
        String assetPath = "R.raw." + parts[0];
        byte[] assetData = AovUtils.readAsset(context, assetPath);
        boolean rc = false;

        if (assetData != null) {
            rc = AovUtils.writeFile(context, sourcePath, assetData);
            if (EulaManager.enabled)
                Log.d(LOG_TAG, "copying " + sourcePath);
        }

        return rc;
    }

    /**
     * Streams the file through SHA-1 in 8 KB chunks and returns the 20-byte digest as Base64 with
     * no line breaks, 28 characters including padding. Relative names are opened from the app's
     * private files folder, as in writeFile. Any failure, a missing file included, is logged and
     * gives null.
     */
    public static String getFileSha1(Context context, String fileName) {
        String sha1 = null;
        InputStream fileStore = null;

        try {
            File inFilename = new File(fileName);
            if(inFilename.isAbsolute()) {
                 fileStore = new FileInputStream(inFilename);
            }
            else {
                 fileStore = context.openFileInput(fileName);
            }

            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] data = new byte[8192];
            int read;

            while ((read = fileStore.read(data)) > 0)
                digest.update(data, 0, read);

            byte[] hashValue = digest.digest();
            sha1 = Base64.encodeToString(hashValue, Base64.NO_WRAP);
        }
        catch (Exception be) {
              Log.e(LOG_TAG, "couldn't calculate SHA1 " + be.getMessage());
        }
        finally {
            try {
                if (fileStore != null)
                    fileStore.close();
            }
            catch (IOException e) {}
        }

        return sha1;
    }

    /**
     * Opens the app's own APK at publicSourceDir as a jar and returns the per-entry sections of
     * its manifest, a map from entry path to Attributes. If the file can't be opened, or
     * JarFile.getManifest returns null because there is no manifest, the exception is caught and
     * null returned.
     */
    public static final Map readApkManifestEntries(Context context) {
        Map manifestEntries = null;
        JarFile jf = null;
        String   apkFilePath;

        apkFilePath = context.getApplicationInfo().publicSourceDir;
        try {
            jf = new JarFile(apkFilePath);
            manifestEntries = jf.getManifest().getEntries();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to get manifest");
        }
        finally
        {
            if(jf != null)
            {
                    try {
                            jf.close();
                    } catch (IOException e)
                    {}
            }
        }
        return manifestEntries;
    }

    /**
     * Looks up one entry's Attributes and returns its SHA1-Digest value, a standard Base64 string
     * of the same form getFileSha1 returns. A null manifest or path, an absent entry, or an entry
     * without that attribute each give null.
     */
    public static final String getManifestDigest(Map manifest, String path) {
        String sha1 = null;

        if (manifest != null && path != null) {
            Attributes attr = (Attributes)manifest.get(path);
            if (attr != null)
                sha1 = attr.getValue("SHA1-Digest");
        }
        return sha1;
    }

    /**
     * Assets are stored under 'assets/' inside the APK, so asset 'a.raw' is looked up as manifest
     * entry 'assets/a.raw'.
     */
    public static final String getAssetDigest(Map manifest, String assetName) {
        String name = "assets/" + assetName;
        return AovUtils.getManifestDigest(manifest, name);
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        return pm.isScreenOn();
    }

    // Utility function to remove html formatting from string resources
    public static String getStrippedString(Context context, int resid) {
        // Html.fromHtml drops the tags and turns entities into characters; toString then discards
        // the spans it built, leaving plain text.
        return Html.fromHtml(context.getResources().getString(resid)).toString();
    }

    // Styles every occurrence of the tokens; the color ids are string resources holding color values.
    public static SpannableStringBuilder buildHighlightedText(Context context, final String sourceText, final String[] tokens, final int normalColorId, int pressedColorId, TextStyle style, Runnable clickAction) {
        StringBuilder tokenRegexp = new StringBuilder();
        // Both resource strings must be in a form Color.parseColor accepts, such as '#RRGGBB', or
        // it throws IllegalArgumentException before any text is styled.
        int normalColor = Color.parseColor(context.getResources().getString(normalColorId));
        int pressedColor = Color.parseColor(context.getResources().getString(pressedColorId));
        String sep = "";

        // Joins the tokens into one alternation pattern, so {'Settings', 'Help'} becomes
        // 'Settings|Help'. When two tokens could match at the same position, the one listed first
        // wins.
        for (int i = 0; i < tokens.length; ++i) {
            tokenRegexp.append(sep);
            tokenRegexp.append(tokens[i]);
            sep = "|";
        }

        // Only '?' is escaped, turning 'Help?' into 'Help\?'; other regex characters inside a
        // token keep their regex meaning.
        Pattern p = Pattern.compile(tokenRegexp.toString().replace("?", "\\?"));
        Matcher m = p.matcher(sourceText);
        SpannableStringBuilder spannableStr = new SpannableStringBuilder(sourceText);
        int start, end;

        // Matches don't overlap, because find resumes after the end of the previous match. Each
        // match first gets its style span, then either a clickable span carrying both colors and
        // the action, or just a foreground color when clickAction is null.
        while (m.find()) {
            start = m.start();
            end = m.end();

            // Normal sets the sans-serif family, Bold the bold style, and Normal_Bold applies both
            // spans to the same range.
            switch (style) {
                case Normal: {
                    spannableStr.setSpan(new TypefaceSpan("sans-serif"), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } break;

                case Bold: {
                    spannableStr.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } break;

                case Normal_Bold: {
                    spannableStr.setSpan(new TypefaceSpan("sans-serif"), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStr.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } break;
            }

            if (clickAction != null) {
                ClickableLinkStyle clickableLinkStyle = new ClickableLinkStyle();

                clickableLinkStyle.setNormalColor(normalColor);
                clickableLinkStyle.setPressedColor(pressedColor);
                clickableLinkStyle.setClickAction(clickAction);

                spannableStr.setSpan(clickableLinkStyle, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else {
                spannableStr.setSpan(new ForegroundColorSpan(normalColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStr;
    }

    /**
     * Only the text is resolved here; normalColor and pressedColor are handed on unchanged as ids
     * of color strings, which buildHighlightedText resolves and parses.
     */
    public static SpannableStringBuilder buildHighlightedTextFromResId(Context context, int textResId, final String[] tokens, int normalColor, int pressedColor, TextStyle style, Runnable clickAction) {
        String text = context.getResources().getString(textResId);
        return buildHighlightedText(context, text, tokens, normalColor, pressedColor, style, clickAction);
    }

    /**
     * Resolves each token id to its string in order and always uses Bold, so the caller can't pick
     * another style through this entry point.
     */
    public static SpannableStringBuilder buildHighlightedTextFromIds(Context context, final String text, final int[] tokenIds, final int normalColorId, final int pressedColorId, Runnable clickAction) {
        String tokens[] = new String[tokenIds.length];

        for (int i = 0; i < tokenIds.length; ++i)
            tokens[i] = context.getResources().getString(tokenIds[i]);

        return buildHighlightedText(context, text, tokens, normalColorId, pressedColorId, TextStyle.Bold, clickAction);
    }

    /**
     * For 'customphrase' both raw files under AppConfig.modelPath must exist; for any other
     * trigger only the anti-speaker file found by getHelloMotoAntiSpeakerPath is checked, so
     * unknown names never reach the path getters that throw. A null trigger throws
     * NullPointerException at equals.
     */
    public static boolean isPhraseInstalled(Context context, String trigger) {
        boolean installed = false;
        String acousticFilePath;
        String searchFilePath;

        if (trigger.equals("customphrase")) {
            acousticFilePath = AovUtils.getAcousticFilePath(context, "customphrase");
            searchFilePath = AovUtils.getSearchFilePath(context, "customphrase");

            File acousticFile = new File(acousticFilePath);
            File searchFile = new File(searchFilePath);

            installed = (acousticFile.exists() && searchFile.exists());
        } else {
            File antiSpeakerFile = new File(AovUtils.getHelloMotoAntiSpeakerPath(context));
            installed = antiSpeakerFile.exists();
        }
        return installed;
    }

    /**
     * Any trigger that starts with 'hellomoto' maps to the resolved acoustic file, and only the
     * exact 'customphrase' maps to the fixed raw file in the model folder; null or any other name
     * throws IllegalArgumentException.
     */
    public static String getAcousticFilePath(Context context, String trigger) {
        if (trigger != null) {
            if (trigger.startsWith("hellomoto"))
                return getMotoAcousticPath(context);
            else if (trigger.equals("customphrase"))
                return AppConfig.modelPath + "custom_acoustic_22132.raw";
        }
        throw new IllegalArgumentException("invalid phrase");
    }

    /**
     * Here 'hellomoto' has to match exactly, so a name that merely starts with it throws
     * IllegalArgumentException, as do null and every other name.
     */
    public static String getSearchFilePath(Context context, String trigger) {
        if (trigger != null) {
            if (trigger.equals("hellomoto"))
                return getMotoSearchPath(context);
            else if (trigger.equals("customphrase"))
                return AppConfig.modelPath + "custom_search_22132.raw";
        }
        throw new IllegalArgumentException("invalid phrase");
    }

    /**
     * Null and empty triggers both throw, via TextUtils.isEmpty. The custom name comes from
     * buildModelFileName; with front end 'cr38BP' it is
     * 'customphrase_acoustic_sv_22132_cr38BP.bin' under AppConfig.modelPath.
     */
    public static String getAcousticBinPath(Context context, String trigger) {
        if (!TextUtils.isEmpty(trigger)) {
            if (trigger.startsWith("hellomoto")) {
                return getDspNetPath(context);
            } else if (trigger.equals("customphrase")) {
                return AppConfig.modelPath + buildModelFileName("customphrase", ModelType.ACOUSTIC, true, "cr38BP");
            }
        }
        throw new IllegalArgumentException("invalid phrase");
    }

    /**
     * Same rules as getAcousticBinPath, but with an exact 'hellomoto' match and the search form of
     * the name, 'customphrase_search_sv_22132_cr38BP.bin'.
     */
    public static String getSearchBinPath(Context context, String trigger) {
        if (!TextUtils.isEmpty(trigger)) {
            if (TextUtils.equals(trigger, "hellomoto")) {
                return getDspGrammarPath(context);
            } else if (trigger.equals("customphrase")) {
                return AppConfig.modelPath + buildModelFileName("customphrase", ModelType.SEARCH, true, "cr38BP");
            }
        }
        throw new IllegalArgumentException("invalid phrase");
    }

    /**
     * Same mapping as getAcousticBinPath except the custom file uses front end 'ma36BP', giving
     * 'customphrase_acoustic_sv_22132_ma36BP.bin'. A null trigger skips both tests, and an empty
     * one matches neither, so both end in the exception.
     */
    public static String getLegacyAcousticBinPath(Context context, String trigger) {
        if (trigger != null) {
            if (trigger.startsWith("hellomoto"))
                return AovUtils.getDspNetPath(context);
            else if (trigger.equals("customphrase")) {
                return AppConfig.modelPath + buildModelFileName("customphrase", ModelType.ACOUSTIC, true, "ma36BP");
            }
        }
        throw new IllegalArgumentException("invalid phrase");
    }

    /**
     * Gives 'customphrase_search_sv_22132_ma36BP.bin' for the custom phrase and needs an exact
     * 'hellomoto' for the resolved grammar path.
     */
    public static String getLegacySearchBinPath(Context context, String trigger) {
        if (trigger != null) {
            if (TextUtils.equals(trigger, "hellomoto"))
                return AovUtils.getDspGrammarPath(context);
            else if (trigger.equals("customphrase"))
                return AppConfig.modelPath + buildModelFileName("customphrase", ModelType.SEARCH, true, "ma36BP");
        }
        throw new IllegalArgumentException("invalid phrase");
    }

    /**
     * Reads the selected trigger from the prefs passed in, defaulting to 'customphrase' when
     * key_phrase is unset, and reports whether configurePhraseModels found and recorded both model
     * files.
     */
    public static boolean ensureDspModels(Context context, final SharedPreferences prefs) {
        final String trigger = prefs.getString("key_phrase", "customphrase");
        boolean isValid = configurePhraseModels(context, trigger);

        if (!isValid) {
            Log.e(LOG_TAG, "DSP models not found");
        }
        return isValid;
    }

    /**
     * Uses the legacy paths. The value named searchFile is the acoustic bin and is stored as
     * 'acousticmodel'; grammarFile is the search bin and is stored as 'languagemodel'. The search
     * bin is only looked up once the acoustic bin exists, so a missing acoustic file returns false
     * at once. An unknown trigger throws from the getters instead of returning false.
     */
    public static boolean configurePhraseModels(Context context, String trigger) {
        String searchFile = AovUtils.getLegacyAcousticBinPath(context, trigger);

        if (searchFile == null)
            Log.i(LOG_TAG, "Search file not valid for phrase, " + trigger);
        else if (!(new File(searchFile)).exists())
            Log.i(LOG_TAG, "Search file not found for phrase, " + trigger);
        else {
            String grammarFile = AovUtils.getLegacySearchBinPath(context, trigger);

            if (grammarFile == null)
                Log.i(LOG_TAG, "Grammar file not valid for phrase, " + trigger);
            else if (!(new File(grammarFile)).exists())
                Log.i(LOG_TAG, "Grammar file not found for phrase, " + trigger);
            else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit;

                // The keys are first blanked and applied, then set to the real paths in a second
                // apply. A put of an unchanged value isn't reported to
                // OnSharedPreferenceChangeListener, so blanking first makes listeners hear about
                // the paths even when they equal the stored ones.
                edit = prefs.edit();
                edit.putString("acousticmodel", "");
                edit.putString("languagemodel", "");
                edit.apply();

                edit = prefs.edit();
                edit.putString("acousticmodel", searchFile);
                edit.putString("languagemodel", grammarFile);
                edit.apply();

                if (EulaManager.enabled) {
                    Log.d(LOG_TAG, "searchFile=" + searchFile);
                    Log.d(LOG_TAG, "grammarFile=" + grammarFile);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds <trigger>_<acoustic|search>[_sv]_22132_<frontEnd>.bin; any modelType other than
     * ACOUSTIC gives '_search'. Example: ('hellomoto', SEARCH, false, 'x') gives
     * 'hellomoto_search_22132_x.bin'. Only a null trigger is rejected; a null frontEnd is appended
     * as the text 'null'.
     */
    public static String buildModelFileName(String trigger, ModelType modelType, boolean speakerDependent, String frontEnd) {
        if (trigger == null)
            throw new IllegalArgumentException("invalid phrase");

        StringBuilder modelFileName = new StringBuilder();

        modelFileName.append(trigger);

        if (modelType == ModelType.ACOUSTIC)
            modelFileName.append("_acoustic");
        else
            modelFileName.append("_search");

        if (speakerDependent)
            modelFileName.append("_sv");

        modelFileName.append("_");
        modelFileName.append("22132");
        modelFileName.append("_");
        modelFileName.append(frontEnd);
        modelFileName.append(".bin");

        return modelFileName.toString();
    }

    /**
     * Unlike the other model names, the LTS file name is a constant here rather than a string
     * resource.
     */
    public static String getLtsPath() {
        return resolveSensoryPath(getLtsFileName());
    }

    /**
     * Each path getter below resolves its file name when called, so the answer changes as soon as
     * a local copy appears in or disappears from AppConfig.modelPath.
     */
    public static String getMotoAcousticPath(Context context) {
        return resolveSensoryPath(getMotoAcousticFileName(context));
    }

    public static String getMotoSearchPath(Context context) {
        return resolveSensoryPath(getMotoSearchFileName(context));
    }

    public static String getDspNetPath(Context context) {
        return resolveSensoryPath(getDspNetFileName(context));
    }

    public static String getDspGrammarPath(Context context) {
        return resolveSensoryPath(getDspGrammarFileName(context));
    }

    public static String getHelloMotoAntiSpeakerPath(Context context) {
        return resolveSensoryPath(getHelloMotoAntiSpeakerFileName(context));
    }

    public static String getUdtAntiSpeakerPath(Context context) {
        return resolveSensoryPath(getUdtAntiSpeakerFileName(context));
    }

    public static String getAcousticPath(Context context) {
        return resolveSensoryPath(getAcousticFileName(context));
    }

    public static String getPhonemeSearchPath(Context context) {
        return resolveSensoryPath(getPhonemeSearchFileName(context));
    }

    public static String getNuanceAcmodPath(Context context) {
        return resolveNuancePath(getNuanceAcmodFileName(context));
    }

    public static String getNuanceClcPath(Context context) {
        return resolveNuancePath(getNuanceClcFileName(context));
    }

    public static String getLtsFileName() {
        return "lts_en_us_9_5_2b.raw";
    }

    /**
     * These file names come from string resources, so they can differ with the resource qualifiers
     * that apply on a given device.
     */
    public static String getMotoAcousticFileName(Context context) {
        return context.getResources().getString(R.string.adapated_moto_acoustic_file);
    }

    public static String getMotoSearchFileName(Context context) {
        return context.getResources().getString(R.string.adapated_moto_search_file);
    }

    public static String getDspNetFileName(Context context) {
        return context.getResources().getString(R.string.dsp_adapated_moto_net_file);
    }

    public static String getDspGrammarFileName(Context context) {
        return context.getResources().getString(R.string.dsp_adapated_moto_grammar_file);
    }

    public static String getHelloMotoAntiSpeakerFileName(Context context) {
        return context.getResources().getString(R.string.hello_moto_anti_speaker);
    }

    public static String getUdtAntiSpeakerFileName(Context context) {
        return context.getResources().getString(R.string.udt_anti_speaker);
    }

    public static String getAcousticFileName(Context context) {
        return context.getResources().getString(R.string.acoustic_file);
    }

    public static String getPhonemeSearchFileName(Context context) {
        return context.getResources().getString(R.string.phoneme_search);
    }

    public static String getNuanceAcmodFileName(Context context) {
        return context.getResources().getString(R.string.nuance_acmod_file);
    }

    public static String getNuanceClcFileName(Context context) {
        return context.getResources().getString(R.string.nuance_clc_file);
    }

    /**
     * Returns the copy under AppConfig.modelPath when that file exists, else the path in the
     * system vendor folder, without checking that the system file exists. Example: with no local
     * 'a.raw' the result is '/system/vendor/moto/audiomonitor/sensory/a.raw'.
     */
    private static String resolveSensoryPath(String fileName) {
        String bspPath = AppConfig.modelPath + fileName;
        String systemPath = "/system/vendor/moto/audiomonitor/sensory/" + fileName;

        if (new File(bspPath).exists())
            return bspPath;
        else
            return systemPath;
    }

    /**
     * Same rule as resolveSensoryPath, with '/system/vendor/moto/audiomonitor/nuance/' as the
     * fallback folder.
     */
    private static String resolveNuancePath(String fileName) {
        String bspPath = AppConfig.modelPath + fileName;
        String systemPath = "/system/vendor/moto/audiomonitor/nuance/" + fileName;

        if (new File(bspPath).exists())
            return bspPath;
        else
            return systemPath;
    }

    /**
     * Each of the five paths is resolved first; only paths that fell back to a system vendor
     * folder are unzipped, from '<path>.zip' into AppConfig.modelPath.
     */
    public static void unzipSystemModels(Context context) {
        unzipIfSystemModel(AovUtils.getHelloMotoAntiSpeakerPath(context));
        unzipIfSystemModel(AovUtils.getUdtAntiSpeakerPath(context));
        unzipIfSystemModel(AovUtils.getPhonemeSearchPath(context));
        unzipIfSystemModel(AovUtils.getNuanceAcmodPath(context));
        unzipIfSystemModel(AovUtils.getNuanceClcPath(context));
    }

    /**
     * Order matters. Files with old prefixes are deleted before anything is copied, so new copies
     * aren't caught by the prefix sweep. Unzipping comes last, and because paths are resolved
     * again at that point, a model that copyRawFile placed locally is no longer a system path and
     * isn't unzipped. Results of the individual steps are ignored.
     */
    public static void prepareModelFiles(android.content.Context context) {
        AovUtils.deleteOldModelFiles(context);
        AovUtils.copyRawFile(context, AovUtils.getLtsPath());
        AovUtils.copyRawFile(context, AovUtils.getMotoAcousticPath(context));
        AovUtils.copyRawFile(context, AovUtils.getMotoSearchPath(context));
        AovUtils.copyRawFile(context, AovUtils.getDspNetPath(context));
        AovUtils.copyRawFile(context, AovUtils.getDspGrammarPath(context));
        AovUtils.copyRawFile(context, AovUtils.getHelloMotoAntiSpeakerPath(context));
        AovUtils.copyRawFile(context, AovUtils.getUdtAntiSpeakerPath(context));
        AovUtils.copyRawFile(context, AovUtils.getAcousticPath(context));
        AovUtils.copyRawFile(context, AovUtils.getPhonemeSearchPath(context));

        unzipSystemModels(context);
    }

    private static void unzipIfSystemModel(String filePath) {
        if (EulaManager.enabled)
            Log.d(LOG_TAG, "convertSystemFile" + filePath);

        // Matching is by substring, so a path holding either vendor folder anywhere in it
        // qualifies.
        if (filePath.contains("/system/vendor/moto/audiomonitor/sensory/") ||
                filePath.contains("/system/vendor/moto/audiomonitor/nuance/")) {
            if (EulaManager.enabled)
                Log.d(LOG_TAG, "Unzipping " + filePath + " to data folder");

            unzipFile(filePath + ".zip");
        }
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(key, def) through reflection; the Class
     * object passed as receiver is ignored because the method is static. IllegalArgumentException
     * is rethrown, while every other failure, such as the class or method being absent, is logged
     * and defValue returned. A null defValue throws NullPointerException at the copy on the first
     * line.
     */
    public static String getSystemProperty(String key, final String defValue) {
        String value = new String(defValue);

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defValue));
        } catch (final IllegalArgumentException e) {
            throw e;
        } catch (final Exception e) {
            Log.e(LOG_TAG, "Failed to get system property, " + key);
        }
        return value;
    }

    public static int getSettingsIconRes() {
        return R.drawable.vc_settings;
    }

    /**
     * Context.deleteFile takes a plain name inside the app's private files folder, not a path, and
     * its boolean result is dropped here.
     */
    public static void deleteAppFile(Context context, String file) {
        context.deleteFile(file);
    }

    /**
     * Null gives false without logging; a failed delete, including one on a file that doesn't
     * exist, is logged and gives false.
     */
    public static boolean deleteFilePath(String filePath) {
        boolean result = false;
        if (filePath != null) {
            File f = new File(filePath);
            result = f.delete();
            if (!result) {
                Log.e(LOG_TAG, "Failed to delete " + filePath);
            }
        }
        return result;
    }

    /**
     * Copy file from src to dst.
     * @param src - source pathname
     * @param dst - destination pathname
     * @return true if copy is successful
     */
    public static boolean copyFile(String src, String dst) {
        boolean result = false;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        // A null or empty path on either side skips the copy and returns false.
        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(dst)) {
            try {
                File dstFile = new File(dst);
                inputStream = new FileInputStream(new File(src));
                outputStream = new FileOutputStream(dstFile);

                byte[] buf = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, bytesRead);
                }

                // After a full copy the destination is made readable and writable by every user,
                // not only the owner; these calls' results are ignored and don't affect the return
                // value.
                dstFile.setReadable(true, /* ownerOnly = */false);
                dstFile.setWritable(true, /* ownerOnly = */false);
                result = true;
            } catch (FileNotFoundException fnf) {
                //Ignore
            } catch (IOException e) {
                //Ignore
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        //Ignore
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        //Ignore
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns false both when there is nothing to delete and when the delete fails, so a caller
     * can't tell these two cases apart.
     */
    public static boolean deleteIfExists(String path) {
        boolean deleted = false;
        if (!TextUtils.isEmpty(path)) {
            File dst = new File(path);
            if (dst.exists()) {
                deleted = dst.delete();
            }
        }
        return deleted;
    }

    /**
     * File.renameTo reports failure by returning false rather than throwing, for example when the
     * target folder is missing; that case is logged here.
     */
    public static boolean renameFile(String from, String to) {
        boolean result = false;

        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)) {
            result = new File(from).renameTo(new File(to));
            if (!result) {
                Log.e(LOG_TAG, "Failed to rename " + from + " to " + to);
            }
        }
        return result;
    }

    /**
     * Removes the two raw files and the two legacy 'ma36BP' bins of the custom phrase; each file
     * that isn't there just logs a failed delete.
     */
    public static void deleteCustomPhraseFiles(Context context) {
        deleteFilePath(AovUtils.getAcousticFilePath(context, "customphrase"));
        deleteFilePath(AovUtils.getSearchFilePath(context, "customphrase"));
        deleteFilePath(AovUtils.getLegacyAcousticBinPath(context, "customphrase"));
        deleteFilePath(AovUtils.getLegacySearchBinPath(context, "customphrase"));
    }

    /**
     * Writes the key_phrase value that ensureDspModels reads back; apply makes the new value
     * visible in memory at once and writes it to disk later.
     */
    public static void selectCustomPhrase(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("key_phrase", "customphrase");
        edit.apply();
    }

    /**
     * Checks the '.tmp' siblings of the legacy bins by size through getFileLength: the acoustic
     * one has to be under 28000 bytes and the search one under 2000. Example: 27999 and 1999 pass,
     * while an acoustic size of 28000 fails before the search file is looked at.
     */
    public static boolean isCustomPhraseModelsValid(Context context) {
        boolean valid = false;
        long acousticSize = getFileLength(getLegacyAcousticBinPath(context, "customphrase") + ".tmp");
        if (acousticSize >= 0 && acousticSize < 28000L) {
            long searchSize = getFileLength(getLegacySearchBinPath(context, "customphrase") + ".tmp");
            if (searchSize >= 0 && searchSize < 2000L) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * -1 only for a null or empty path; otherwise File.length, which is 0 for a file that doesn't
     * exist.
     */
    public static long getFileLength(String filePath) {
        long result = -1;
        if (filePath != null && filePath.length() > 0) {
            File f = new File(filePath);
            if (f != null) {
                result = f.length();
            }
        }
        return result;
    }

    /**
     * The status is also stored in AppConfig.monitorStatus before sending. The broadcast is sticky,
     * so a receiver registered later still gets the last status along with the help tips and
     * supported locales.
     */
    public static void broadcastMonitorStatus(Context context, int monitor_status) {
        AppConfig.monitorStatus = monitor_status;

        Intent broadIntent = new Intent("com.motorola.audiomonitor.AOV_UPDATE");

        broadIntent.putExtra("MONITOR_STATUS", monitor_status);
        // The casts choose the putExtra overload for Serializable; if either object isn't
        // Serializable the cast throws ClassCastException before anything is sent.
        broadIntent.putExtra("HELP_TIPS", (Serializable)MonitorApplication.suggestedCommands);
        broadIntent.putExtra("supported_locales", (Serializable)LanguageMap.getSupportedLocales());

        if (EulaManager.enabled)
            Log.d(LOG_TAG, "Sending Broadcast " + broadIntent.toUri(0));

        context.sendStickyBroadcast(broadIntent);
    }

    /**
     * Sticky as well, so each call replaces the previous estimate for any receiver that registers
     * later; the four values are passed on unchanged.
     */
    public static void broadcastNoiseEstimate(Context context, int noiseEstimate, int noiseDb, int noiseType, int noiseSnr) {
        Intent broadIntent = new Intent("com.motorola.audiomonitor.NOISE_ESTIMATE");

        broadIntent.putExtra("NOISE_ESTIMATE", noiseEstimate);
        broadIntent.putExtra("NOISE_DB", noiseDb);
        broadIntent.putExtra("NOISE_TYPE", noiseType);
        broadIntent.putExtra("NOISE_SNR", noiseSnr);

        if (EulaManager.enabled)
            Log.d(LOG_TAG, "noiseEstimate = " + noiseEstimate + ":: noiseDb =" + noiseDb + " ::noiseType" + noiseType  + ":: noiseSnr" + noiseSnr);

        context.sendStickyBroadcast(broadIntent);
    }

    /**
     * Carries no extras; being sticky, it also reaches receivers that register after it was sent.
     */
    public static void broadcastBootCompleted(Context context) {
        Intent intent = new Intent("com.motorola.audiomonitor.ON_BOOT_COMPLETED");
        context.sendStickyBroadcast(intent);
    }

    /**
     * The pref helpers all use the default SharedPreferences file; writes go through apply, so
     * they reach memory at once and disk later, and no success result comes back.
     */
    public static void putBooleanPref(Context context, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static void putLongPref(Context context, String key, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public static void putStringPref(Context context, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * The default is returned only when the key is absent; a key that holds a different type
     * throws ClassCastException.
     */
    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, defValue);
    }

    public static String getStringPref(Context context, String key, String defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, defValue);
    }

    public static long getLongPref(Context context, String key, long defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(key, defValue);
    }

    /**
     * Switches a component of this package between explicitly enabled and disabled, never back to
     * its manifest default; DONT_KILL_APP keeps the running process alive across the change.
     */
    public static void setComponentEnabled(boolean enable, Context context, Class cls) {
        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver, enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Always sends SPEAKER_STATE as true, as a normal rather than sticky broadcast; a null context
     * does nothing.
     */
    public static void broadcastSpeakerState(Context context) {
        if (context != null) {
            Intent intent = new Intent("com.motorola.audiomonitor.AOV_CALL");
            intent.putExtra("SPEAKER_STATE", true);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Tapping the ongoing notification reopens TrainingTriggerRecordingActivity with the chosen
     * command and fromInterruption set. It stays until cancelTrainingNotification cancels id 1,
     * and BigTextStyle shows the whole text when expanded.
     */
    public static void showTrainingNotification(Context context, String selectedCommand) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), TrainingTriggerRecordingActivity.class);
        intent.putExtra("selection", selectedCommand);
        intent.putExtra("fromInterruption", true);
        String text = context.getResources().getString(R.string.personalization_update_notify);
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);
        Notification.Builder mNotifyBuilder = new Notification.Builder(context.getApplicationContext())
                .setSmallIcon(R.drawable.vc_notify_discovery)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setOngoing(true);
        Notification.BigTextStyle notifyStyle = new Notification.BigTextStyle(mNotifyBuilder);
        notifyStyle.bigText(text);
        mNotificationManager.notify(1, notifyStyle.build());
    }

    /**
     * Id 1 pairs with showTrainingNotification; ids 1, 2 and 4 keep the three notifications in
     * this class apart.
     */
    public static void cancelTrainingNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1);
    }

    /**
     * Built like the training notification but opens LocationAccessDialog, under id 2, which
     * cancelLocationNotification clears.
     */
    public static void showLocationNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), LocationAccessDialog.class);
        String text = context.getResources().getString(R.string.location_dialog_notification);
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);
        Notification.Builder mNotifyBuilder = new Notification.Builder(context.getApplicationContext())
                .setSmallIcon(R.drawable.vc_notify_discovery)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setOngoing(true);
        Notification.BigTextStyle notifyStyle = new Notification.BigTextStyle(mNotifyBuilder);
        notifyStyle.bigText(text);
        mNotificationManager.notify(2, notifyStyle.build());
    }

    public static void cancelLocationNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(2);
    }

    /**
     * Opens the system security settings. Unlike the other two it isn't ongoing and cancels itself
     * when tapped, so no cancel call exists for id 4.
     */
    public static void showVoicePinNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
        String text = context.getResources().getString(R.string.switch_voice_pin_notification_text);
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);
        Notification.Builder mNotifyBuilder = new Notification.Builder(context.getApplicationContext())
                .setSmallIcon(R.drawable.vc_notify_discovery)
                .setContentTitle(context.getResources().getString(R.string.switch_voice_pin_notification_title))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        Notification.BigTextStyle notifyStyle = new Notification.BigTextStyle(mNotifyBuilder);
        notifyStyle.bigText(text);
        mNotificationManager.notify(4, notifyStyle.build());
    }

    /**
     * True for non-empty text made only of digits, whitespace, '-', '(', ')', '+', '*' and '#';
     * for example '+1 (22) 333-4' passes and '555-abc' fails.
     */
    public static boolean isPhoneNumber(String args) {
        return !TextUtils.isEmpty(args) && Pattern.matches("[0-9\\s\\-\\(\\)\\+\\*#]*", args);
    }

    /**
     * Adds a space after every character and turns each '-' into ',', then trims the trailing
     * space: '12-3' becomes '1 2 , 3'. A null argument throws NullPointerException.
     */
    public static String formatDigitsForSpeech(String digits) {
        StringBuffer formattedDigits = new StringBuffer();

        for (char c : digits.toCharArray()) {
            if (c == '-') {
                formattedDigits.append(',');
            } else {
                formattedDigits.append(c);
            }
            formattedDigits.append(' ');
        }
        return formattedDigits.toString().trim();
    }

    /**
     * Null becomes empty, and longer text is cut to its first 18 characters with no ellipsis, so a
     * 20-character name keeps characters 0 to 17.
     */
    public static String truncateForDisplay(String text) {
        text = (text != null) ? text : "";
        return (text.length() > 18) ? text.substring(0, 18) : text;
    }

    /**
     * Produces one "aov-tts-user=<pkg>;" pair per package, the "key1=value1;key2=value2;" list
     * format AudioManager.setParameters takes.
     */
    public static void setTtsParameters(Context context) {
        final String[] packageList = {"com.google.android.googlequicksearchbox", "com.google.android.apps.maps"};

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        StringBuilder str = new StringBuilder();
        String sep = "";

        for (String pkg : packageList) {
            str.append(sep);
            str.append("aov-tts-user");
            str.append("=");
            str.append(pkg);
            sep = ";";
        }
        // With the two packages the result is 'aov-tts-user=<first>;aov-tts-user=<second>;': the
        // loop puts ';' between pairs and this final append adds the trailing one.
        am.setParameters(str.append(";").toString());
    }

    /**
     * Reads the STREAM_TTS constant from AudioManager by reflection and uses its value when
     * present; when the field is missing or can't be read, the music stream is returned.
     */
    public static int getTtsStreamType() {
        int streamType = AudioManager.STREAM_MUSIC;
        try {
            Class<?> amClass = AudioManager.class;
            Field streamTtsField = amClass.getField("STREAM_TTS");
            streamType = streamTtsField.getInt(null);
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "IllegalAccessException: " + e.toString());
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "IllegalArgumentException: " + e.toString());
        } catch (NoSuchFieldException e) {
            Log.e(LOG_TAG, "NoSuchFieldException: " + e.toString());
        }
        return streamType;
    }

    /**
     * The default passed to getBooleanPref is the opposite of optOut, so an unset pref counts as a
     * change: the value is stored and num_opt_out or num_opt_in is incremented. Example: unset,
     * then setOptOut(true) stores true and counts one opt-out; a second setOptOut(true) reads true
     * and does nothing.
     */
    public static void setOptOut(Context context, boolean optOut) {
        if (AovUtils.getBooleanPref(context, "opt_out", !optOut) != optOut) {
            AovUtils.putBooleanPref(context, "opt_out", optOut);
            Stats.increment(context, (optOut) ? "num_opt_out" : "num_opt_in");
        }
    }

    /**
     * Scans the whole installed-package list one entry at a time; a null packageName throws
     * NullPointerException at equals.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for (PackageInfo pi : packs) {
            if (packageName.equals(pi.packageName)) {
                if (EulaManager.enabled)
                    Log.d(LOG_TAG, "Found package, " + packageName);
                return true;
            }
        }
        return false;
    }

    /**
     * Formats the current time with the time format from the user's system settings.
     */
    public static String getCurrentTimeText(Context context, boolean is24Hour) {
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        return timeFormat.format(new Date());
    }

    /**
     * In 24-hour mode the system format is used; otherwise the pattern 'h:mm', which has no AM/PM
     * marker, so 15:05 gives '3:05'.
     */
    public static String getTimeText(Context context) {
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            return timeFormat.format(new Date());
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm", Locale.getDefault());
            return sdf.format(new Date());
        }
    }

    /**
     * In 24-hour mode exactly 00:00 and 12:00 give the midnight and noon strings; other hours
     * before 12 use the morning plural, before 18 the afternoon string and the rest the evening
     * string, each with the formatted time inserted. In 12-hour mode a single plural string is
     * used. The plural quantity is the hour of day from 0 to 23, so in English hour 1 selects the
     * singular form.
     */
    private static String getCurrentTimePrompt(Context context) {
        Date date = new Date();
        // The formatted text and the Calendar fields come from the same Date, so the spoken time
        // and the chosen branch can't disagree across a minute boundary.
        String hours_mins = android.text.format.DateFormat.getTimeFormat(context).format(date);
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);
        int hoursFormat24 = calendar.get(Calendar.HOUR_OF_DAY);
        int mins = calendar.get(Calendar.MINUTE);
        String result;

        if (android.text.format.DateFormat.is24HourFormat(context)) {
            if (hoursFormat24 == 0 && mins == 0)
                result = context.getResources().getString(R.string.midnight);
            else if (hoursFormat24 == 12 && mins == 0)
                result = context.getResources().getString(R.string.noon);
            else if (hoursFormat24 < 12)
                result = context.getResources().getQuantityString(R.plurals.speak_time_morning, hoursFormat24, hours_mins);
            else if (hoursFormat24 < 18)
                result = context.getResources().getString(R.string.speak_time_afternoon, hours_mins);
            else
                result = context.getResources().getString(R.string.speak_time_evening, hours_mins);
        }
        else result = context.getResources().getQuantityString(R.plurals.speak_time_is, hoursFormat24, hours_mins);
        if (EulaManager.enabled)
            Log.d(LOG_TAG, "getCurrentTimePrompt returning, " + result);
        return result;
    }

    /**
     * Only one trailing copy is removed: 'a.bin.bin' with '.bin' gives 'a.bin'. No match, or a
     * null argument, returns string unchanged.
     */
    public static String removeSuffix(String string, String suffix) {
        if (string != null && suffix != null && string.endsWith(suffix)) {
            StringBuilder str = new StringBuilder(string);
            return str.substring(0, string.length() - suffix.length());
        }
        return string;
    }

    public static String getTimePrompt(Context context) {
        return getCurrentTimePrompt(context);
    }

    /**
     * The plural quantity comes from getHourOfDay, and the plural string takes appName and the
     * time prompt as its two format arguments.
     */
    public static String getNoNotificationPrompt(Context context, String appName) {
        String timePrompt = getCurrentTimePrompt(context);
        return context.getResources().getQuantityString(
                R.plurals.prompt_no_notification, getHourOfDay(context, timePrompt), appName, timePrompt);
    }

    /**
     * The hour returned, 0 to 23, comes from the Date created in the finally block, read in a
     * calendar for the default locale; a timeText that doesn't parse with the user's time format
     * is logged.
     */
    public static int getHourOfDay(Context context, String timeText) {
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        Date date = new Date();
        try {
            timeFormat.parse(timeText);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "ParseException " + e);
        } finally {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(date);

        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Lower-cases the text in the default locale, then for each original token found with a space
     * before it and a space or comma after it, replaces every occurrence of that token. A token at
     * the very start of the text has no leading space and doesn't trigger. The two arrays are
     * paired by index, so the replacement array must be at least as long. Emoji are handled last,
     * on the lower-cased text.
     */
    public static String normalizeTtsText(Resources res, String text) {
        String[] originalTokens = res.getStringArray(R.array.nuance_tts_original_string);
        String[] replacementTokens = res.getStringArray(R.array.nuance_tts_replacement_string);
        text = text.toLowerCase(Locale.getDefault());

        for (int i = 0; i < originalTokens.length; i++) {
            if (text.contains(" " + originalTokens[i] + " ") ||
                text.contains(" " + originalTokens[i] + ","))
                text = text.replace(originalTokens[i], replacementTokens[i]);
        }
        return replaceEmoji(res, text);
    }

    /**
     * Swaps each emoji_raw entry found for the emoji_converted entry at the same index, then
     * deletes any remaining runs of Unicode 'Symbol, other' characters, which covers many emoji as
     * well as signs such as '©'.
     */
    public static String replaceEmoji(Resources res, String text) {
        String[] originalTokens = res.getStringArray(R.array.emoji_raw);
        String[] replacementTokens = res.getStringArray(R.array.emoji_converted);

        for (int i = 0; i < originalTokens.length; i++) {
            if (text.contains(originalTokens[i]))
                text = text.replace(originalTokens[i], replacementTokens[i]);
        }

        return text.replaceAll("\\p{So}+", "");
    }

    /**
     * Goes to SettingActivity only when the custom phrase is installed and no completion is to be
     * signalled, else to TrainingCompletedActivity. The caller's intent extras are copied across,
     * so context has to be an Activity or the cast throws ClassCastException. The flags start the
     * target in a new task and clear the existing one.
     */
    public static void startTrainingActivity(Context context, boolean signalCompletion) {
        Intent intent;

        if (AovUtils.isPhraseInstalled(context, "customphrase") && !signalCompletion)
            intent = new Intent(context, SettingActivity.class);
        else
            intent = new Intent(context, TrainingCompletedActivity.class);
        intent.putExtras(((Activity) context).getIntent());
        intent.putExtra("is_training_completed", signalCompletion);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Deletes model files with known prefixes from the model folder.
     *
     * @param context       our context
     */
    public static void deleteOldModelFiles(Context context) {
        deleteFilesByPrefix(context, "ma_1_okgooglenow_");
        deleteFilesByPrefix(context, "nn_");
        deleteFilesByPrefix(context, "phonemesearch_");
        deleteFilesByPrefix(context, "svsid_");
        deleteFilesByPrefix(context, "language.raw");
        deleteFilesByPrefix(context, "acmod4_");
        deleteFilesByPrefix(context, "clc_");
    }

    /**
     * Lists AppConfig.modelPath through a PrefixFilter and passes each match's name to
     * deleteAppFile, which works on the app's private files folder. When the folder is missing or
     * unreadable, listFiles returns null and nothing is deleted.
     */
    private static void deleteFilesByPrefix(Context context, String prefix) {
        String modelPath = AppConfig.modelPath;

        File[] files = (new File(modelPath)).listFiles(new PrefixFilter(prefix));
        if (files == null) {
            return;
        }
        for (int itr = 0; itr < files.length; itr++) {
            if (EulaManager.enabled)
                Log.d(LOG_TAG,"deleted " + files[itr].getName());
            deleteAppFile(context, files[itr].getName());
        }
    }

    /**
     * Checks whether the given Bluetooth profile is connected.
     * @param context the application context
     * @param profile the Bluetooth profile to check
     * @return whether the profile is connected
     */
    public static boolean isBluetoothProfileConnected(Context context, int profile) {
        boolean connected = false;
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter, as on hardware without Bluetooth, gives false with a warning.
        if (adapter == null) {
            Log.w(LOG_TAG, "BLUETOOTH: Adapter is null");
        } else {
            if (EulaManager.enabled)
                Log.d(LOG_TAG, "BLUETOOTH: Got Adapter, enabled: " + adapter.isEnabled());
            // A disabled adapter reports not connected without querying the profile.
            if (adapter.isEnabled()) {
                int connectionState = adapter.getProfileConnectionState(profile);
                connected = connectionState == BluetoothProfile.STATE_CONNECTED;
                if (EulaManager.enabled)
                    Log.d(LOG_TAG, "BLUETOOTH: profile: " + profile + ", connection state: " + connectionState + ", connected: " + connected);
            }
        }
        return connected;
    }

    /**
     * Uses formatted when present, strips separators if the text is dialable, then spaces the
     * characters out for speech. Example: '(555) 12' is dialable, strips to '55512' and is spelled
     * '5 5 5 1 2 ' with a trailing space; a name passes through unchanged.
     */
    public static final String formatPhoneNumber(String number, String formatted) {

        // Prefer the formatted number, if available.
        String spelled = TextUtils.isEmpty(formatted) ? number : formatted;
        spelled = stripPhoneSeparators(spelled);
        if (isDialableNumber(spelled)) {
            spelled = spellDialableNumber(spelled);
        }

        return spelled;
    }

    /**
     * Text that isn't dialable, such as a contact name, comes back unchanged.
     */
    private static final String stripPhoneSeparators(final String number) {
        if (isDialableNumber(number)) {
            return PhoneNumberUtils.stripSeparators(number);
        }
        return number;
    }

    /**
     * Besides the characters PhoneNumberUtils.isDialable accepts (digits, '*', '#', '+' and the
     * wild character), '(', ')', '-' and space are allowed; null or empty is not dialable.
     */
    private static final boolean isDialableNumber(final String number) {
        if (!TextUtils.isEmpty(number)){
            final int length = number.length();
            for (int i = 0; i < length; i++) {
                final char c = number.charAt(i);
                if (c != '(' &&
                    c != ')' &&
                    c != '-' &&
                    c != ' ' &&
                    !PhoneNumberUtils.isDialable(c)) {
                    return false;
                }
            }
            // If we hit all character checks above, and all were dialable, return true.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each dialable character is followed by a space; a non-dialable character is copied as is,
     * and the next dialable character gets an extra space in front. Example: '1-2' builds '1 ',
     * then '-', then ' 2 ', giving '1 - 2 '.
     */
    private static final String spellDialableNumber(final String number) {
        final StringBuilder sb = new StringBuilder();

        final int length = number.length();
        boolean lastCharWasSeparator = false;

        for (int i = 0; i < length; i++) {
            final char c = number.charAt(i);
            final String ch = Character.toString(c);

            if (PhoneNumberUtils.isDialable(c)) {
                if (lastCharWasSeparator) {
                    sb.append(" ");
                }

                sb.append(ch);
                sb.append(" ");

                lastCharWasSeparator = false;
            } else {
                sb.append(ch);
                lastCharWasSeparator = true;
            }
        }

        return sb.toString();
    }

    /**
     * Compares the CRC32 of the bytes with the CRC32 of the file's contents; when either side is
     * null, such as for a file that can't be read, the result is false.
     */
    public static boolean checksumMatches(byte[] rawData, String path) {
        CRC32 rawCrc = computeCrc32(rawData);
        CRC32 fileCrc = computeCrc32(readFileBytes(path));
        return (rawCrc != null && fileCrc != null) ? rawCrc.getValue() == fileCrc.getValue() : false;
    }

    /**
     * Null in, null out; the returned object holds the checksum of the whole array, read with
     * getValue.
     */
    public static CRC32 computeCrc32(byte[] data) {
        CRC32 crc32 = null;
        if (data != null) {
            crc32 = new CRC32();
            crc32.update(data);
        }
        return crc32;
    }

    /**
     * Allocates file.length() bytes, cast to int, and fills them with a single read. A null or
     * empty path returns null, and any exception, a missing file included, is logged and also
     * gives null.
     */
    public static byte[] readFileBytes(String path) {
        byte[] rawData = null;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            try {
                InputStream inputStream = new FileInputStream(file);
                rawData = new byte[(int)file.length()];
                inputStream.read(rawData, 0, rawData.length);
                inputStream.close();
            }
            catch (Exception e) {
                Log.e(LOG_TAG,"Error in file reading " + e);
            }
        }
        return rawData;
    }

    /**
     * Writes every entry of the archive to AppConfig.modelPath plus the entry name, replacing a
     * file of that name, streaming each entry in 4 KB chunks. Any failure stops the whole unzip
     * with one log line, and entries already written stay in place.
     */
    public static void unzipFile(String zipFile) {
        if (EulaManager.enabled)
            Log.d(LOG_TAG, "unzip file " + zipFile);

        FileInputStream fin = null;
        ZipInputStream zin = null;
        FileOutputStream fileOut = null;

        try  {
            fin = new FileInputStream(zipFile);
            zin = new ZipInputStream(fin);
            ZipEntry ze = null;

            while ((ze = zin.getNextEntry()) != null) {
                int read;

                if (EulaManager.enabled)
                    Log.d(LOG_TAG, "Unzipping " + ze.getName());

                File file = new File(AppConfig.modelPath + ze.getName());
                fileOut = new FileOutputStream(AppConfig.modelPath + ze.getName());

                byte[] buffer = new byte[4096];

                while ((read = zin.read(buffer)) > 0) {
                    fileOut.write(buffer, 0, read);
                }
                zin.closeEntry();
                fileOut.close();
            }
            zin.close();
        } catch(Exception e) {
            Log.e(LOG_TAG, "Unzip failed; skipping");
        } finally {
            try {
                if (fileOut != null)
                    fileOut.close();
            } catch (IOException e) {}
            // Closing the ZipInputStream also closes the FileInputStream under it, so fin is
            // closed directly only when the zip stream was never created.
            try {
                if (zin != null)
                    zin.close();
                else if (fin != null)
                    fin.close();
            } catch (IOException e) {}
        }
    }

    /**
     * Hashes the UTF-8 bytes of saltedPin followed by those of randomToken as one SHA-256 input
     * and returns 64 lowercase hex characters. Either argument null or empty gives an empty
     * string, and so does any failure, which is logged.
     */
    public static String sha256Hash(String saltedPin, String randomToken) {
        String hashVal = "";
        String nullVal = "";

        try {
            if (TextUtils.isEmpty(saltedPin) || TextUtils.isEmpty(randomToken)) {
                hashVal = nullVal;
            } else {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");

                digest.update(saltedPin.getBytes("UTF-8"));
                digest.update(randomToken.getBytes("UTF-8"));
                byte[] vals = digest.digest();
                StringBuilder tmp = new StringBuilder(vals.length * 2);

                for (int i = 0, len = vals.length; i < len; i++) {
                    // '& 0xFF' widens each signed byte to an int from 0 to 255, so byte -1 becomes
                    // 255 and prints as 'ff'.
                    tmp.append(String.format("%02x", vals[i] & 0xFF));
                }
                hashVal = tmp.toString();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return hashVal;
    }

    /**
     * Fills 32 bytes from a SHA1PRNG SecureRandom and returns them as Base64 without line breaks,
     * 44 characters ending in one '='. If that algorithm isn't available the error is logged and
     * an empty string returned.
     */
    public static String generateRandomToken() {
        byte[] randomTokenBytes = new byte[32];

        try {
            SecureRandom.getInstance("SHA1PRNG").nextBytes(randomTokenBytes);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            return "";
        }
        return Base64.encodeToString(randomTokenBytes, Base64.NO_WRAP);
    }

    /**
     * Checks whether input equals one of the given strings, ignoring case.
     *
     * @param input the string to look for
     * @param string the strings to compare against
     *
     * @return boolean true if found, false otherwise
     */
    public static final boolean containsIgnoreCase(String input, String[] string) {
        boolean result = false;
        // A null or empty input, or a null array, gives false; a null element in the array throws
        // NullPointerException at equalsIgnoreCase.
        if (input != null && string != null && !input.isEmpty()) {
            for (String s : string) {
                if (s.equalsIgnoreCase(input.toLowerCase(Locale.getDefault()))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Build.DEVICE is looked up in two resource arrays. Only a device in droid_phones but not in
     * moto_phones gets the droid trigger; every other device, listed or not, gets the moto trigger
     * string.
     */
    public static String getDefaultPhoneTrigger(Context context) {
        final String device = Build.DEVICE;
        String result;
        if (arrayContains(context.getResources().getStringArray(R.array.moto_phones), device)) {
            result = context.getString(R.string.default_moto_phone_trigger);
        } else if (arrayContains(context.getResources().getStringArray(R.array.droid_phones), device)) {
            result = context.getString(R.string.default_droid_phone_trigger);
        } else {
            result = context.getString(R.string.default_moto_phone_trigger);
        }
        return result;
    }

    /**
     * A null array gives false, and null elements are skipped, so a null object is never reported
     * as found.
     */
    public static boolean arrayContains(Object[] objects, Object object) {
        boolean result = false;
        if (objects != null) {
            for (Object o : objects) {
                if (o !=null && o.equals(object)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the raw 16-byte MD5 digest, read in 8 KB chunks. An empty name or a file that
     * doesn't exist returns null before any hashing, and a read failure is logged and also gives
     * null. Relative names that pass the check are opened from the private files folder.
     */
    public static byte[] calculateMd5(final Context context, final String name) {
        if (TextUtils.isEmpty(name))
            return null;

        byte[] sha1 = null;
        InputStream fileStream = null;

        try {
            File file = new File(name);

            if (!file.exists()) {
                if (EulaManager.enabled)
                    Log.d(LOG_TAG, "File does not exist");
                return sha1;
            } else if(file.isAbsolute()) {
                fileStream = new FileInputStream(file);
            } else {
                fileStream = context.openFileInput(name);
            }

            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] data = new byte[8192];
            int read;

            while ((read = fileStream.read(data)) > 0)
                digest.update(data, 0, read);

            sha1 = digest.digest();
        } catch (Exception be) {
            Log.e(LOG_TAG, "couldn't calculate SHA1 " + be.getMessage());
        } finally {
            try {
                if (fileStream != null)
                    fileStream.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, "" + e.getMessage());
            }
        }

        return sha1;
    }

    /**
     * The tests run in a fixed order and the first one that fails picks the code: unsupported
     * locale 4, monitor_status false or unset 3, custom phrase not installed 1, otherwise 2.
     * Example: an unsupported locale gives 4 even while monitor_status is true.
     */
    public static int getAovStatus(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int status;

        if (!AovUtils.isLocaleSupported(Locale.getDefault())) {
            status = 4;
        } else if (!prefs.getBoolean("monitor_status", false)) {
            status = 3;
        } else if (!AovUtils.isPhraseInstalled(context, "customphrase")) {
            status = 1;
        } else {
            status = 2;
        }
        if (EulaManager.enabled)
            Log.d(LOG_TAG, "current AOV status " + status);
        return status;
    }

    /**
     * The status is recomputed on every call rather than read from AppConfig.monitorStatus.
     */
    public static void broadcastAovStatus(Context context) {
        broadcastMonitorStatus(context, getAovStatus(context));
    }

    // Posts a ServiceRestarter to the main thread.
    public static void runOnMainThread(Context context) {
        // A null context posts nothing; the restarter runs later on the main looper, not during
        // this call.
        if(context != null)
            (new Handler(context.getMainLooper())).post(new ServiceRestarter(context));
    }

    /**
     * Sets Config.defaultLocale to the default locale's toString form, such as 'en_US', and then
     * initializes the recognizer with EngineConfig's config and AppConfig.modelPath.
     */
    public static void initSpeechEngine(Context context, boolean requireBtForRecognition) {
        Config.defaultLocale = Locale.getDefault().toString();
        AudioRecognizer.initialize(context, requireBtForRecognition, EngineConfig.getConfig(), AppConfig.modelPath);
    }

    /**
     * Reads the hidden AudioSystem.DEVICE_IN_AMBIENT constant by reflection; when the class or
     * field is missing or unreadable, -1 is returned, and the value is logged in hex.
     */
    private static int getAmbientDeviceType() {
        int device = -1;
        try {
            Class<?> amClass = Class.forName("android.media.AudioSystem");
            Field stream = amClass.getDeclaredField("DEVICE_IN_AMBIENT");
            device = (int) stream.get(null);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Exception getDevice: " + e);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "Exception getDevice: " + e);
        } catch (NoSuchFieldException e) {
            Log.e(LOG_TAG, "Exception getDevice: " + e);
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "Exception getDevice: " + e);
        }

        if (EulaManager.enabled)
            Log.d(LOG_TAG, "getDevice returning " + Integer.toHexString(device));
        return device;
    }

    /**
     * Calls AudioManager.setWiredDeviceConnectionState(device, state, name) by reflection with the
     * ambient device type, 1 to connect or 0 to disconnect, and an empty name. If the device
     * lookup failed, -1 is passed as the device. Failures are only logged, and nothing is returned
     * to the caller.
     */
    public static void setDspAudioPath(Context context, boolean state) {
        if (EulaManager.enabled)
            Log.d(LOG_TAG, "setDspAudioPath enabled " + state);
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        try {
            Class<?> amClass = AudioManager.class;
            Method setWiredDeviceConnectionState = amClass.getMethod("setWiredDeviceConnectionState",
                    int.class, int.class, String.class);
            int device = getAmbientDeviceType();
            setWiredDeviceConnectionState.invoke(am, device, state ? 1 : 0, "");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Exception setDspAudioPath: " + e);
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "Exception setDspAudioPath: " + e);
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "Exception setDspAudioPath: " + e);
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "Exception setDspAudioPath: " + e);
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged, so 'hello world' gives
     * 'Hello world'; null and empty strings come back as they are.
     */
    public static String capitalize(String name) {
        if (TextUtils.isEmpty(name) || name.length() < 1) {
            return name;
        }

        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
