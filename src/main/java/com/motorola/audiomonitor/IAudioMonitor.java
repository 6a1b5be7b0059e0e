package com.motorola.audiomonitor;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Commands of the monitor service binder (descriptor com.motorola.audiomonitor.IMonitorService),
 * transaction codes 1 to 13 in the order declared. The wire names of the training commands differ
 * from their purpose: checkPermission starts training, setEnabled stops it, isSpeechDetected
 * starts an enrollment pass, isQuiet completes it, isRecognized verifies it, setLowPower cancels
 * the verification, isListening requests a noise estimate and hasError the device state.
 */
public interface IAudioMonitor extends IInterface {
    void registerCallback(MonitorServiceListener listener) throws RemoteException;

    void unregisterCallback(MonitorServiceListener listener) throws RemoteException;

    void stopMonitoring() throws RemoteException;

    void startMonitoring() throws RemoteException;

    boolean isRecording() throws RemoteException;

    boolean checkPermission(String phrase) throws RemoteException;

    boolean setEnabled(boolean useNewPhrase) throws RemoteException;

    boolean isSpeechDetected() throws RemoteException;

    boolean isQuiet() throws RemoteException;

    boolean isRecognized() throws RemoteException;

    boolean setLowPower(boolean saveContext) throws RemoteException;

    boolean isListening() throws RemoteException;

    boolean hasError() throws RemoteException;
}
