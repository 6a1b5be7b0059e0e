/*
 * Runs a native speaker and language identification engine (NativeNVSL) for four kinds of job:
 * enrollment, adaptation, identification and language detection. It also loads, saves and deletes
 * speaker groups as JSON files through the FileManager. Public methods check state on the caller's
 * thread and then post native and file work to one worker handler, which runs that work in posting
 * order. Outcomes come back to listeners through mainHandler. initialize must be called before any
 * start call. At most one Task is held in currentTask, and each start call first cancels the one
 * before it.
 */
package com.ixnotec.dragon.toolkit.nvsl;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSink;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.util.JSONUtils;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class NVSLIdentifierBase extends NVSLIdentifier {
  /**
   * Worker handler for every native call and group file operation, so these run one after another
   * in the order they were posted.
   */
  final Handler handler;
  final FileManager fileManager;
  /**
   * Made with the no-argument Handler constructor, so it is bound to the looper of the thread that
   * constructs this object; every listener callback is posted here.
   */
  final Handler mainHandler;
  final NativeNVSL nativeNvsl;
  /**
   * Built in initialize from the config's length and loudness thresholds; Task uses its check() to
   * turn each engine AudioInfoJni into a status for the signal listener.
   */
  AudioSettings audioSettings;
  RecognitionMode mode;
  /**
   * Set only by the group-based startIdentification, to the group whose voiceprints were last
   * matched against.
   */
  NVSLGroup group;
  /**
   * Turns true at once when release comes before initialize, otherwise only on mainHandler after
   * native destroy has run; until then the state checks still pass.
   */
  boolean released = false;
  boolean paused;
  /**
   * The only running task: replaced by every start call, cleared by cancel or by the task itself
   * when it ends on the main handler.
   */
  Task currentTask;
  private boolean initialized;
  /**
   * Copied from the config in initialize; each voiceprint a Task attaches is stamped with it as
   * its config set name.
   */
  String modelPath;
  boolean langIdEnabled;

  NVSLIdentifierBase(FileManager fileManager, Handler handler) {
    this.fileManager = fileManager;
    this.nativeNvsl = new NativeNVSLImpl(fileManager);
    this.mainHandler = new Handler();

    // Without a caller-supplied handler the subclass provides one
    if (handler == null) {
      // createHandler is called from this constructor, so a subclass override runs before the
      // subclass's own field initializers and constructor body.
      this.handler = this.createHandler();
    } else {
      this.handler = handler;
    }
  }

  @Override
  public void enableVerboseAndroidLogging(boolean s) {
    this.nativeNvsl.setVerboseLogging(s);
  }

  @Override
  public void initialize(NVSLConfig config, NVSLIdentifier.InitializeListener listener) {
    Preconditions.checkState(this, !this.released);
    Preconditions.checkState(this, !this.initialized, "Already initialized");
    Preconditions.checkNotNull("config", config);
    // initialized is set before the native create runs, so start calls are accepted at once; their
    // native work is posted to the same handler after InitializeTask and therefore runs after
    // create.
    this.initialized = true;
    this.langIdEnabled = config.isLangID();
    this.mode = config.isTIMode() ? RecognitionMode.TI_MODE : RecognitionMode.TD_MODE;
    this.modelPath = config.getModelPath();
    this.audioSettings =
        new AudioSettings(this, config.getMinAudioLength(), config.getMaxAudioLength(),
            config.getAudioNoisyThreshold(), config.getAudioSoftThreshold(),
            config.getAudioLoudThreshold());
    // A null listener is allowed; InitializeTask then posts nothing back.
    this.handler.post(new InitializeTask(this, config, listener));
  }

  @Override
  public void initialize(NVSLConfig config) {
    this.initialize(config, null);
  }

  @Override
  public void release(NVSLIdentifier.ReleaseListener listener) {
    Preconditions.checkState(this, !this.released);
    // Before initialize nothing native exists, so release finishes synchronously and calls the
    // listener on the caller's thread.
    if (!this.initialized) {
      this.released = true;
      if (listener != null) {
        listener.onReleased(this);
      }
    } else {
      // Otherwise destroy is queued behind any pending native work, and released turns true only
      // once it has run.
      this.handler.post(new ReleaseTask(this, listener));
    }
  }

  @Override
  public void release() {
    this.release(null);
  }

  @Override
  public void stopListening() {
    Preconditions.checkState(this, !this.released);
    Preconditions.checkState(this, this.initialized);
    if (this.currentTask != null) {
      // stop(false) only removes the audio sink; the task stays current and ends when the engine
      // reports its outcome.
      this.currentTask.stop(false);
    }
  }

  @Override
  public void cancel() {
    Preconditions.checkState(this, !this.released);
    Preconditions.checkState(this, this.initialized);
    if (this.currentTask != null) {
      Task currentTask = this.currentTask;
      this.currentTask.cancel();
      // Only clear the task if cancelling did not already replace it
      if (currentTask == this.currentTask) {
        this.currentTask = null;
      }
    }
  }

  @Override
  public void startEnrollment(
      AudioSource audioSource,
      NVSLVoiceprint voiceprint,
      NVSLIdentifier.SignalListener signalListener,
      NVSLIdentifier.EnrollmentListener enrollmentListener) {
    Preconditions.checkNotNull("audioSource", audioSource);
    // Only 8 kHz and 16 kHz PCM sources are accepted, and this is checked before the state checks.
    Preconditions.checkArgument("audioSource", "a supported audio type",
        audioSource.getAudioType().equals(AudioType.PCM_8k)
            || audioSource.getAudioType().equals(AudioType.PCM_16k));
    Preconditions.checkNotNull("voiceprint", voiceprint);
    Preconditions.checkState(this, !this.released);
    Preconditions.checkState(this, this.initialized);
    // Cancelling first keeps at most one task, and posts its native cancel ahead of the new task's
    // native start.
    this.cancel();
    // No result listener is given, so the outcome goes only to enrollmentListener, which may be
    // null.
    this.currentTask = new Task(this, null, signalListener, enrollmentListener);
    this.currentTask.startEnrollment(audioSource, voiceprint);
  }

  @Override
  public void startAdaptation(
      AudioSource audioSource,
      NVSLVoiceprint voiceprint,
      NVSLIdentifier.SignalListener signalListener,
      NVSLIdentifier.EnrollmentListener enrollmentListener) {
    Preconditions.checkNotNull("audioSource", audioSource);
    Preconditions.checkArgument("audioSource", "a supported audio type",
        audioSource.getAudioType().equals(AudioType.PCM_8k)
            || audioSource.getAudioType().equals(AudioType.PCM_16k));
    Preconditions.checkNotNull("voiceprint", voiceprint);
    Preconditions.checkState(this, !this.released);
    Preconditions.checkState(this, this.initialized);
    this.cancel();
    this.currentTask = new Task(this, null, signalListener, enrollmentListener);
    // Same steps as enrollment, but the engine is started from the print's speaker id and voice
    // tag rather than from its segment files.
    this.currentTask.startAdaptation(audioSource, voiceprint);
  }

  @Override
  public void startIdentification(
      AudioSource audioSource,
      List enrolledPrints,
      NVSLIdentifier.SignalListener signalListener,
      NVSLIdentifier.ResultListener resultListener) {
    Preconditions.checkNotNull("audioSource", audioSource);
    Preconditions.checkArgument("audioSource", "a supported audio type",
        audioSource.getAudioType().equals(AudioType.PCM_8k)
            || audioSource.getAudioType().equals(AudioType.PCM_16k));
    Preconditions.checkNotNull("voiceprints", enrolledPrints);
    Preconditions.checkNotNull("resultListener", resultListener);
    Preconditions.checkState(this, !this.released);
    Preconditions.checkState(this, this.initialized);
    this.cancel();
    // The print list is handed to the task as given; the task reads each print's voiceprint file
    // name.
    this.currentTask = new Task(this, resultListener, signalListener, null);
    this.currentTask.startIdentification(audioSource, enrolledPrints, false);
  }

  @Override
  public void startIdentification(
      AudioSource audioSource,
      NVSLGroup inputGroup,
      NVSLIdentifier.SignalListener signalListener,
      NVSLIdentifier.ResultListener resultListener) {
    Preconditions.checkNotNull("audioSource", audioSource);
    Preconditions.checkArgument("audioSource", "a supported audio type",
        audioSource.getAudioType().equals(AudioType.PCM_8k)
            || audioSource.getAudioType().equals(AudioType.PCM_16k));
    Preconditions.checkNotNull("group", inputGroup);
    Preconditions.checkNotNull("resultListener", resultListener);
    Preconditions.checkState(this, !this.released);
    Preconditions.checkState(this, this.initialized);
    this.cancel();
    this.currentTask = new Task(this, resultListener, signalListener, null);
    // Flattens every speaker's voiceprints into one list; a group with no speakers gives an empty
    // list.
    List enrolledPrints = new ArrayList();
    Iterator iterator = inputGroup.getSpeakers().iterator();

    // Collect the voiceprints of every speaker in the group
    while (iterator.hasNext()) {
      NVSLSpeaker speaker = (NVSLSpeaker) iterator.next();
      Iterator voiceprintIterator = speaker.getVoiceprints().iterator();

      while (voiceprintIterator.hasNext()) {
        NVSLVoiceprint voiceprint = (NVSLVoiceprint) voiceprintIterator.next();
        enrolledPrints.add(voiceprint);
      }
    }

    this.group = inputGroup;
    this.currentTask.startIdentification(audioSource, enrolledPrints, false);
  }

  @Override
  public void startLanguageDetection(
      AudioSource audioSource,
      NVSLIdentifier.SignalListener signalListener,
      NVSLIdentifier.ResultListener resultListener) {
    Preconditions.checkNotNull("audioSource", audioSource);
    Preconditions.checkArgument("audioSource", "a supported audio type",
        audioSource.getAudioType().equals(AudioType.PCM_8k)
            || audioSource.getAudioType().equals(AudioType.PCM_16k));
    Preconditions.checkNotNull("resultListener", resultListener);
    Preconditions.checkState(this, !this.released);
    Preconditions.checkState(this, this.initialized);
    this.cancel();
    this.currentTask = new Task(this, resultListener, signalListener, null);
    // A null print list with the true flag makes the task start language detection with no
    // voiceprint files.
    this.currentTask.startIdentification(audioSource, null, true);
  }

  @Override
  public void createGroup(String groupId, NVSLIdentifier.GroupListener groupListener) {
    // No released or initialized check here; the task only does file I/O on the worker.
    Preconditions.checkNotNull("groupId", groupId);
    this.handler.post(new CreateGroupTask(this, groupId, groupListener));
  }

  @Override
  public void deleteGroup(NVSLGroup group, NVSLIdentifier.GroupListener groupListener) {
    Preconditions.checkNotNull("group", group);
    // Speakers are removed on the caller's thread before the deletion of the group file is queued.
    group.removeAllSpeakers(this.fileManager);
    this.handler.post(new DeleteGroupTask(this, group, groupListener));
  }

  @Override
  public void saveGroup(NVSLGroup group, NVSLIdentifier.GroupListener groupListener) {
    Preconditions.checkNotNull("group", group);
    this.handler.post(new SaveGroupTask(this, group, groupListener));
  }

  protected abstract Handler createHandler();

  /**
   * One enrollment, adaptation, identification or language detection. The engine pulls the
   * source's audio from its own thread and ends the pull by itself; the outcome goes to the
   * listeners on the main handler.
   */
  static final class Task implements AudioSink, NVSLAudioListener, NVSLResultListener {
    final NVSLIdentifierBase identifier;
    final NVSLIdentifier.ResultListener resultListener;
    final NVSLIdentifier.SignalListener signalListener;
    final NVSLIdentifier.EnrollmentListener enrollmentListener;
    private AudioSource source;
    private AudioChunk pending;
    private NVSLVoiceprint voiceprint;
    private String voiceprintFile;
    /**
     * Tag of the last print in the identification list, passed to createNVSLResult; it stays empty
     * for language detection or an empty list.
     */
    private String voiceTag = "";
    /**
     * Volatile because it is written on the main and caller threads and read on the engine thread;
     * whichever of completion, result, failure or cancel sets it first wins, and later outcomes
     * are dropped.
     */
    private volatile boolean finished;

    Task(NVSLIdentifierBase identifier, NVSLIdentifier.ResultListener resultListener,
        NVSLIdentifier.SignalListener signalListener, NVSLIdentifier.EnrollmentListener enrollmentListener) {
      this.identifier = identifier;
      this.resultListener = resultListener;
      this.signalListener = signalListener;
      this.enrollmentListener = enrollmentListener;
    }

    void startEnrollment(AudioSource audioSource, final NVSLVoiceprint print) {
      // The sink is registered at once, so the source buffers audio while the native start still
      // waits in the worker queue.
      attach(audioSource, print);
      identifier.handler.post(new Runnable() {
        public void run() {
          // The engine gets the target file name and the print's existing segment files; a false
          // return is reported as an error on the main handler.
          if (!identifier.nativeNvsl.startEnrolling(voiceprintFile, segmentFiles(print), 0, Task.this)) {
            fail();
          }
        }
      });
    }

    void startAdaptation(AudioSource audioSource, final NVSLVoiceprint print) {
      attach(audioSource, print);
      identifier.handler.post(new Runnable() {
        public void run() {
          if (!identifier.nativeNvsl.startAdapting(print.getSpeakerId(), print.getVoiceTag(), 0, Task.this)) {
            fail();
          }
        }
      });
    }

    void startIdentification(AudioSource audioSource, List prints, final boolean languageDetection) {
      attach(audioSource, null);
      final List files = new ArrayList();
      if (prints != null) {
        for (Iterator it = prints.iterator(); it.hasNext();) {
          NVSLVoiceprint print = (NVSLVoiceprint) it.next();
          files.add(print.getVoiceprintFileName());
          // Each pass overwrites the tag, so prints tagged A then B leave B.
          voiceTag = print.getVoiceTag();
        }
      }
      identifier.handler.post(new Runnable() {
        public void run() {
          // This task acts as both the audio provider and the result listener in either mode.
          boolean started = languageDetection
              ? identifier.nativeNvsl.startLanguageDetection(0, Task.this, Task.this)
              : identifier.nativeNvsl.startIdentifying(files, 0, Task.this, Task.this);
          if (!started) {
            fail();
          }
        }
      });
    }

    /** Ends the audio here; the engine finishes with what it has. */
    void stop(boolean discard) {
      detach();
      // stop(true) also cancels, which drops any outcome still to come.
      if (discard) {
        cancel();
      }
    }

    void cancel() {
      // finished is set before anything else, so an outcome already posted to the main handler is
      // ignored when it runs.
      finished = true;
      detach();
      identifier.handler.post(new Runnable() {
        public void run() {
          // Posted so the native cancel runs after any native start still queued on the worker.
          identifier.nativeNvsl.cancel();
        }
      });
    }

    private void attach(AudioSource audioSource, NVSLVoiceprint print) {
      source = audioSource;
      voiceprint = print;
      // For a print, the model path and the source's audio type are set before voiceprintFile is
      // computed; that name is stored on the print when enrollment completes.
      if (print != null) {
        print.setConfigSetName(identifier.modelPath);
        print.updateAudioType(audioSource.getAudioType());
        voiceprintFile = print.buildVoiceprintFileName();
      }
      audioSource.addAudioSink(this);
    }

    /**
     * Synchronized on the same lock as onGetAudioChunk, so the sink is never removed in the middle
     * of a pull.
     */
    private synchronized void detach() {
      if (source != null) {
        source.removeAudioSink(this);
      }
    }

    /**
     * Returns the print's existing audio segment files in index order; the list is empty when it
     * has none.
     */
    private static List segmentFiles(NVSLVoiceprint print) {
      List files = new ArrayList();
      for (int i = 0; i < print.getNumOfAudioSegFiles(); i++) {
        files.add(print.getAudioSegFile(i));
      }
      return files;
    }

    @Override
    public void chunksAvailable(AudioSource audioSource) {
      // the engine pulls the audio in onGetAudioChunk
    }

    @Override
    public void sourceClosed(AudioSource audioSource) {
    }

    @Override
    public void onStartAudioPull(String fileName) {
    }

    @Override
    public void onStopAudioPull(final String fileName) {
      // Only enrollment and adaptation carry a voiceprint, since identification ends through
      // onIdentificationResult; the check on the engine thread avoids a needless post.
      if (voiceprint == null || finished) {
        return;
      }
      identifier.mainHandler.post(new Runnable() {
        public void run() {
          // Checked again on the main thread because a cancel may have come in after the post.
          if (finished) {
            return;
          }
          finished = true;
          end();
          // The file the engine just pulled is added to the print as a new segment of the source's
          // audio type.
          voiceprint.addAudioSegFile(fileName, source.getAudioType());
          voiceprint.setVoiceprintFileName(voiceprintFile);
          voiceprint.setComplete(true);
          if (enrollmentListener != null) {
            enrollmentListener.onComplete(voiceprint);
          }
        }
      });
    }

    @Override
    public void onSignalUpdate(final AudioInfoJni info) {
      if (signalListener == null) {
        return;
      }
      // The status is computed on the engine thread and only the delivery is moved to the main
      // handler.
      final int status = identifier.audioSettings.check(info);
      identifier.mainHandler.post(new Runnable() {
        public void run() {
          signalListener.onSignalUpdate(status, info.energyLevel);
        }
      });
    }

    /** On the engine's thread: the next audio, at most maxSamples of it, or null when none is ready. */
    @Override
    public synchronized AudioChunk onGetAudioChunk(int maxSamples) {
      // A remainder left from splitting an earlier chunk is served before new source audio. For
      // example, with maxSamples 160, a 400-sample chunk yields 160 now and keeps 240, and the
      // next two calls yield 160 and then 80.
      AudioChunk chunk = pending;
      pending = null;
      if (chunk == null && source != null) {
        chunk = source.getAudioChunkForSink(this);
      }
      // A null chunk means nothing is ready, and a chunk that fits is passed through unchanged.
      if (chunk == null || chunk.audioShorts.length <= maxSamples) {
        return chunk;
      }
      short[] head = new short[maxSamples];
      short[] rest = new short[chunk.audioShorts.length - maxSamples];
      System.arraycopy(chunk.audioShorts, 0, head, 0, maxSamples);
      System.arraycopy(chunk.audioShorts, maxSamples, rest, 0, rest.length);
      AudioChunk first = new AudioChunk(chunk.audioType, head, chunk.audioTimestamp);
      // The remainder's timestamp starts where the returned head ends, so the timeline stays
      // continuous across the split.
      pending = new AudioChunk(chunk.audioType, rest, first.audioEndTimestamp);
      return first;
    }

    @Override
    public void onCanceled() {
      detach();
    }

    @Override
    public void onIdentificationResult(ResultJni resultJni) {
      // The result is built on the engine thread; a null result is reported through onError.
      final NVSLResult result = resultJni.createNVSLResult(voiceTag);
      identifier.mainHandler.post(new Runnable() {
        public void run() {
          if (finished) {
            return;
          }
          finished = true;
          end();
          if (result != null) {
            // resultListener is non-null here because both identification and language detection
            // check it before starting.
            resultListener.onResult(result);
          } else {
            resultListener.onError();
          }
        }
      });
    }

    /** On the worker: the engine did not start. */
    private void fail() {
      identifier.mainHandler.post(new Runnable() {
        public void run() {
          if (finished) {
            return;
          }
          finished = true;
          end();
          // Enrollment and adaptation report the print itself as failed; other tasks use the
          // result listener.
          if (enrollmentListener != null) {
            enrollmentListener.onError(voiceprint);
          } else if (resultListener != null) {
            resultListener.onError();
          }
        }
      });
    }

    private void end() {
      detach();
      // currentTask is cleared only while it is still this task, so a newer task started in the
      // meantime is kept.
      if (identifier.currentTask == this) {
        identifier.currentTask = null;
      }
    }
  }

  static final class InitializeTask implements Runnable {
    final NVSLIdentifierBase identifier;
    final NVSLConfig config;
    final NVSLIdentifier.InitializeListener listener;

    InitializeTask(NVSLIdentifierBase identifier, NVSLConfig config, NVSLIdentifier.InitializeListener listener) {
      this.identifier = identifier;
      this.config = config;
      this.listener = listener;
    }

    public void run() {
      // Native create runs on the worker; its success flag reaches the listener on the main
      // handler, and nothing is posted when there is no listener.
      final boolean success = identifier.nativeNvsl.create(config);
      if (listener != null) {
        identifier.mainHandler.post(new Runnable() {
          public void run() {
            listener.onInitialized(identifier, success);
          }
        });
      }
    }
  }

  static final class ReleaseTask implements Runnable {
    final NVSLIdentifierBase identifier;
    final NVSLIdentifier.ReleaseListener listener;

    ReleaseTask(NVSLIdentifierBase identifier, NVSLIdentifier.ReleaseListener listener) {
      this.identifier = identifier;
      this.listener = listener;
    }

    public void run() {
      // Runs after every task queued before it on the worker.
      identifier.nativeNvsl.destroy();
      identifier.mainHandler.post(new Runnable() {
        public void run() {
          identifier.released = true;
          if (listener != null) {
            listener.onReleased(identifier);
          }
        }
      });
    }
  }

  /** Loads the saved group of the id, or makes an empty one. */
  static final class CreateGroupTask implements Runnable {
    final NVSLIdentifierBase identifier;
    final String groupId;
    final NVSLIdentifier.GroupListener listener;

    CreateGroupTask(NVSLIdentifierBase identifier, String groupId, NVSLIdentifier.GroupListener listener) {
      this.identifier = identifier;
      this.groupId = groupId;
      this.listener = listener;
    }

    public void run() {
      // Starts from an empty group; if the file exists but cannot be read or parsed, the listener
      // gets this empty group with false.
      NVSLGroup group = new NVSLGroup(groupId);
      boolean success = true;
      if (identifier.fileManager.exists(group.getFileName())) {
        try {
          FileInputStream in = identifier.fileManager.openFileForReading(group.getFileName());
          try {
            group = NVSLGroup.createFromJSON(JSONUtils.readFromStream(in));
          } finally {
            // Closed in finally so the stream is closed even on a parse error; an exception from
            // close also counts as a load failure.
            in.close();
          }
        } catch (Exception e) {
          Logger.error(identifier, "Unable to load group " + groupId, e);
          success = false;
        }
      }
      notifyGroupListener(identifier, listener, group, success);
    }
  }

  static final class DeleteGroupTask implements Runnable {
    final NVSLIdentifierBase identifier;
    final NVSLGroup group;
    final NVSLIdentifier.GroupListener listener;

    DeleteGroupTask(NVSLIdentifierBase identifier, NVSLGroup group, NVSLIdentifier.GroupListener listener) {
      this.identifier = identifier;
      this.group = group;
      this.listener = listener;
    }

    public void run() {
      // A missing file counts as success, and delete is tried only when the file exists.
      boolean success = !identifier.fileManager.exists(group.getFileName())
          || identifier.fileManager.delete(group.getFileName());
      notifyGroupListener(identifier, listener, group, success);
    }
  }

  static final class SaveGroupTask implements Runnable {
    final NVSLIdentifierBase identifier;
    final NVSLGroup group;
    final NVSLIdentifier.GroupListener listener;

    SaveGroupTask(NVSLIdentifierBase identifier, NVSLGroup group, NVSLIdentifier.GroupListener listener) {
      this.identifier = identifier;
      this.group = group;
      this.listener = listener;
    }

    public void run() {
      boolean success = false;
      try {
        FileOutputStream out = identifier.fileManager.openFileForWriting(group.getFileName());
        // A null stream leaves success false without logging; a failed write or close is logged
        // and also reported as false.
        if (out != null) {
          try {
            JSONUtils.saveToStream(group.toJSON(), out);
          } finally {
            out.close();
          }
          success = true;
        }
      } catch (Exception e) {
        Logger.error(identifier, "Unable to save group " + group.getGroupId(), e);
      }
      notifyGroupListener(identifier, listener, group, success);
    }
  }

  static void notifyGroupListener(NVSLIdentifierBase identifier, final NVSLIdentifier.GroupListener listener,
      final NVSLGroup group, final boolean success) {
    // With no listener the outcome is dropped; otherwise it is delivered on the main handler.
    if (listener != null) {
      identifier.mainHandler.post(new Runnable() {
        public void run() {
          listener.onComplete(group, success);
        }
      });
    }
  }
}
