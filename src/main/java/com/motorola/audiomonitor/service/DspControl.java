/*
 * Contract for controlling the DSP: init with a Context and a Handler, connect, disconnect and
 * destroy, plus commands for models, logging, buffering, dock and recognition state that return an
 * int status.
 */
package com.motorola.audiomonitor.service;

import android.content.Context;
import android.os.Handler;

public interface DspControl {

	int getTriggerDelay();

	int getApDelay();

	int getDspVersion();

	int getModeTimes();

	int loadAcousticModel(String resource);

	int loadLanguageModel(String resource);

	int setDockState(int state);

	void destroy();

	int setRecognitionState(int state, int flags);

	int getNoiseEstimate(int sampleCount);

	int setAudioBufferRequest(int sampleCount);

	void disconnect();

	void init(Context context, Handler mDspHandler);

	int connect();

	int setEventLogEnabled(int enable);

	int setAudioLogEnabled(int enable);

}
