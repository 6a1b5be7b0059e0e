package com.ixnotec.dragon.toolkit.nvsl;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shared state for identifier operations. At most one recognition Task is current at a time.
 * Initialize, release and group work are posted to the handler thread.
 */
abstract class NVSLIdentifierBase extends NVSLIdentifier {
  final Handler handler;
  final FileManager fileManager;
  final Handler mainHandler;
  final NativeNVSL nativeNvsl;
  AudioSettings audioSettings;
  RecognitionMode mode;
  NVSLGroup group;
  boolean released = false;
  boolean paused;
  Task currentTask;
  private boolean initialized;
  String modelPath;
  boolean langIdEnabled;

  /**
   * The handler field is final, so it has to be chosen here. createHandler runs before the
   * subclass constructor body, so it can rely only on static state.
   */
  NVSLIdentifierBase(FileManager fileManager, Handler handler) {
    this.fileManager = fileManager;
    this.nativeNvsl = new NativeNVSLImpl(fileManager);
    this.mainHandler = new Handler();

    // Without a caller-supplied handler the subclass provides one
    if (handler == null) {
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
    // The flag is set at once, before the posted InitializeTask runs. A second initialize fails
    // immediately, and start methods are accepted while the native setup is still queued.
    this.initialized = true;
    this.langIdEnabled = config.isLangID();
    this.mode = config.isTIMode() ? RecognitionMode.TI_MODE : RecognitionMode.TD_MODE;
    this.modelPath = config.getModelPath();
    this.audioSettings =
        new AudioSettings(this, config.getMinAudioLength(), config.getMaxAudioLength(),
            config.getAudioNoisyThreshold(), config.getAudioSoftThreshold(),
            config.getAudioLoudThreshold());
    // The native setup runs later on the handler; the listener may be null.
    this.handler.post(new InitializeTask(this, config, listener));
  }

  @Override
  public void initialize(NVSLConfig config) {
    this.initialize(config, null);
  }

  @Override
  public void release(NVSLIdentifier.ReleaseListener listener) {
    Preconditions.checkState(this, !this.released);
    // Nothing was ever posted, so release completes on the caller's thread and the listener is
    // called before this returns.
    if (!this.initialized) {
      this.released = true;
      if (listener != null) {
        listener.onReleased(this);
      }
    } else {
      // The handler runs posts in order, so release follows any initialize or group work already
      // queued.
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
    // Only 8 kHz and 16 kHz PCM are accepted. Any other type throws before the current task is
    // touched.
    Preconditions.checkArgument("audioSource", "a supported audio type",
        audioSource.getAudioType().equals(AudioType.PCM_8k)
            || audioSource.getAudioType().equals(AudioType.PCM_16k));
    Preconditions.checkNotNull("voiceprint", voiceprint);
    Preconditions.checkState(this, !this.released);
    Preconditions.checkState(this, this.initialized);
    // All checks run before cancelling, so a rejected call leaves the running task alive. An
    // accepted call always supersedes it.
    this.cancel();
    // Enrollment has no result listener; outcomes go to enrollmentListener.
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
    // Every voiceprint of every speaker is flattened into one list. A group with no speakers still
    // starts identification with an empty list.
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

    // The group is remembered only on this path. The list and language paths leave the previous
    // value in place.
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
    // Language detection reuses the identification path with no voiceprints and the flag set to
    // true.
    this.currentTask.startIdentification(audioSource, null, true);
  }

  @Override
  public void createGroup(String groupId, NVSLIdentifier.GroupListener groupListener) {
    // Group operations check neither the released nor the initialized state.
    Preconditions.checkNotNull("groupId", groupId);
    this.handler.post(new CreateGroupTask(this, groupId, groupListener));
  }

  @Override
  public void deleteGroup(NVSLGroup group, NVSLIdentifier.GroupListener groupListener) {
    Preconditions.checkNotNull("group", group);
    // Speakers are removed on the caller's thread before the delete task is queued.
    group.removeAllSpeakers(this.fileManager);
    this.handler.post(new DeleteGroupTask(this, group, groupListener));
  }

  @Override
  public void saveGroup(NVSLGroup group, NVSLIdentifier.GroupListener groupListener) {
    Preconditions.checkNotNull("group", group);
    this.handler.post(new SaveGroupTask(this, group, groupListener));
  }

  /**
   * Called from the base constructor only when no handler was supplied.
   */
  protected abstract Handler createHandler();
}
