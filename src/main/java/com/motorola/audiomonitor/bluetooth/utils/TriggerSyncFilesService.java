/*
 * Background service that turns stored enrollment data into custom-phrase recognizer files.
 * onHandleIntent loads the inputs from EnrollmentState, builds a recognizer with
 * configureRecognizer, posts a SyncReadyRunnable to the main thread 6000 ms ahead, and then runs
 * generateSyncFiles on the worker thread. generateSyncFiles has the recognizer write .tmp files
 * and waits until both .tmp bin files exist or cancelled is set. It then renames them to their
 * final paths and builds the combined file through SensoryFile. IntentService handles intents one
 * at a time, and the fields are refilled for each one.
 */
package com.motorola.audiomonitor.bluetooth.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.motorola.audiomonitor.GenericRecognizer;
import com.motorola.audiomonitor.GenericRecognizer.UdtEnrollInfo;
import com.motorola.audiomonitor.GenericRecognizer.UdtEnrollResult;
import com.motorola.audiomonitor.PhraseConfigs;
import com.motorola.audiomonitor.RecognizerConfig;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;

import java.io.File;

public class TriggerSyncFilesService extends IntentService {

    private static final String logTag = "AMonitor."
            + TriggerSyncFilesService.class.getSimpleName();

    private GenericRecognizer mRecognizer;
    private UdtEnrollResult mEnrollResult;
    private UdtEnrollInfo [] mEnrollInfo;
    private RecognizerConfig mRecognizerConfig;
    private String mUserName;
    /**
     * Chooses between the UDT and speaker enrollment paths, in both configureRecognizer and
     * generateSyncFiles.
     */
    private boolean isUdtenabled;
    /**
     * Application context, set at the start of each intent before any other method reads it.
     */
    private Context context;
    
    //create Handler
    private Handler mHandler;

    public TriggerSyncFilesService() {
        super(TriggerSyncFilesService.class.getSimpleName());
    }

    volatile boolean cancelled = false;//stops waiting for the generated files

    /**
     * Configures recognizer object type whether UDT enabled or not
     */
    private void configureRecognizer() {

        // The non-UDT path builds a training config and a recognizer from the hellomoto acoustic
        // and search files plus the LTS path. The UDT path builds a recognizer from the context,
        // initializes it for UDT recording and resets it. mRecognizerConfig is set on both paths,
        // but generateSyncFiles passes it on only for UDT.
        if (!isUdtenabled) {
              mRecognizerConfig = PhraseConfigs.createTrainingConfig(context);
              mRecognizer = new GenericRecognizer(
                      AovUtils.getAcousticFilePath(context, "hellomoto"),
                      AovUtils.getLtsPath(),
                      AovUtils.getSearchFilePath(context, "hellomoto"));
              mRecognizer.configure(mRecognizerConfig);
          } else {
              mRecognizer = new GenericRecognizer(context);
              mRecognizerConfig = PhraseConfigs.createUdtTrainingConfig(context);
              mRecognizer.recordingInitUdt(context, mRecognizerConfig);
              mRecognizer.reset();
          }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Set first because configureRecognizer and generateSyncFiles both read it.
        context = getApplicationContext();

        if (intent == null) {
            Log.w(logTag, "Intent is null, returning");
            return;
        }
        //fetching all parameters required
        EnrollmentState enrollment = EnrollmentState.getInstance();
        // The inputs come from the shared EnrollmentState; the intent's extras are not read.
        mEnrollInfo = enrollment.getEnrollInfo();
        mEnrollResult = enrollment.getEnrollResult();
        mUserName = enrollment.getUserName();
        isUdtenabled = enrollment.isUdtEnabled();
        configureRecognizer();
        // The runnable goes to the main looper with a 6000 ms delay and is posted before
        // generation starts, so the delay counts from this point while the worker thread goes
        // straight on.
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new SyncReadyRunnable(this), 6000);
        generateSyncFiles();
    }

    /**
     * Both enrollment calls give every output path a .tmp suffix, so the final bin files are
     * touched only by the renames once both exist. Any exception, including one from the
     * recognizer, is logged and ends the step.
     */
    private void generateSyncFiles() {

       try{
           if(EulaManager.enabled) Log.d(logTag, "generate Sync files () " + isUdtenabled);
           //enrollCompleteUdt will create Bin and search bin generation
           if (isUdtenabled) {
               // The UDT path passes the acoustic, phoneme search and anti-speaker paths and the
               // config; the "cr38" argument is passed as it is.
               mRecognizer.enrollCompleteUdt(
                 mEnrollInfo,
                 AovUtils.getAcousticPath(context),
                 AovUtils.getPhonemeSearchPath(context),
                 AovUtils.getUdtAntiSpeakerPath(context),
                 AovUtils.getAcousticFilePath(context, "customphrase")
                       + ".tmp",
                 AovUtils.getSearchFilePath(context, "customphrase")
                       + ".tmp",
                 "cr38",
                 AovUtils.getAcousticBinPath(context, "customphrase")
                       + ".tmp",
                 AovUtils.getSearchBinPath(context, "customphrase")
                 + ".tmp",
                 mEnrollResult,
                 mRecognizerConfig);
           } else {
               // The speaker path enrolls against hellomoto with the stored user name.
               mRecognizer.enrollCompleteSpeaker(
                    mEnrollInfo,
                    "hellomoto",
                    mUserName,
                    AovUtils.getAcousticFilePath(context, "customphrase")
                    + ".tmp",
                    AovUtils.getSearchFilePath(context, "customphrase")
                    + ".tmp",
                    "cr38",
                    AovUtils.getAcousticBinPath(context, "customphrase")
                    + ".tmp",
                    AovUtils.getSearchBinPath(context, "customphrase")
                    + ".tmp",
                    mEnrollResult);
           }
            String acousticFilePath = AovUtils.getAcousticBinPath(context,
                    "customphrase") + ".tmp";
            File acousticFile = new File(acousticFilePath);
            String searchFilePath = AovUtils.getSearchBinPath(context,
                    "customphrase") + ".tmp";
            File searchFile = new File(searchFilePath);
            if(EulaManager.enabled) Log.d(logTag, "acousticFilePath file .=" + acousticFilePath);
            if(EulaManager.enabled) Log.d(logTag, "searchFilePath file .=" + searchFilePath);
            // Re-checks both files continuously, without pausing, until both exist or cancelled is
            // set. Because cancelled can also end the loop, the check that follows tests the files
            // again, and if either is missing nothing is renamed or combined.
            while((!acousticFile.exists() || !searchFile.exists()) && !cancelled){
                //waiting for cr38 format file generation
            }

            //check whether both files are generated or not
            if (acousticFile.exists() && searchFile.exists()) {
                // The renames must come before SensoryFile, whose constructor reads the final bin
                // paths without the suffix.
                if(EulaManager.enabled) Log.d(logTag, "cr 38 format file generated ");
                //move the generated bin files into place
                AovUtils.renameFile(acousticFilePath, AovUtils.getAcousticBinPath(context,
                      "customphrase"));
                AovUtils.renameFile(searchFilePath, AovUtils.getSearchBinPath(context,
                      "customphrase"));

                // The constructor itself runs the merge; the object is not kept.
                new SensoryFile(context);
            }
        } catch (Exception e) {
              Log.e(logTag, "Exception generated for creating cr38 file", e);
        }
    }

}
