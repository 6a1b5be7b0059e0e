/*
 * Implements the remote interface on the service side by turning each incoming call into work on
 * MonitorService. Most requests are not carried out on the calling binder thread: they are wrapped
 * in one of the Runnable classes and posted to service.handler, so they run later, in posting
 * order, on that handler's thread. Those posting methods return false without queuing anything
 * while service.serviceEnabled is false, and true only means the work was queued, not that it
 * succeeded. Callback registration and stopMonitoring act on the service directly instead.
 */
package com.motorola.audiomonitor;

import android.os.RemoteException;

class MonitorBinder extends MonitorServiceStub {

    final MonitorService service;

    MonitorBinder(MonitorService service) {
      this.service = service;
    }

    @Override
    public void registerCallback(MonitorServiceListener cb) throws RemoteException {
      // The listener is added before the initial level report of 1 or 0; if that report throws a
      // RemoteException, it reaches the caller while the listener stays registered.
      service.callbacks.register(cb);
      // report the current state to the new listener
      cb.onLevelChanged(service.serviceEnabled ? 1 : 0);
    }

    @Override
    public void unregisterCallback(MonitorServiceListener cb) {
      service.callbacks.unregister(cb);
    }

    @Override
    public void stopMonitoring() {
        // Runs synchronously on the binder thread, so it is not ordered with work still waiting on
        // service.handler.
        service.stopMonitoring();
    }

    @Override
    public void startMonitoring() throws RemoteException {
      // Unlike the other requests, a disabled service makes this call fail with a RemoteException
      // instead of returning false; MonitorClient.restartMonitor catches it and reports false.
      if (service.serviceEnabled == false)
          throw new RemoteException("Monitor has not been started.");

      service.handler.post(new StartMonitorRunnable(this));
    }

    /**
     * Method used to check if the service is running.
     *
     * @return True in case of service is running, otherwise false.
     */
    @Override
    public boolean isRecording() {
      return service.serviceEnabled;
    }

    @Override
    public boolean checkPermission(String gmsUid) {
        boolean result = false;
        if (service.serviceEnabled) {
            service.handler.post(new StartTrainingRunnable(this, gmsUid));
            result = true;
        }
        return result;
    }

    @Override
    public boolean setEnabled(boolean verifying) {
        boolean result = false;
        if (service.serviceEnabled) {
            service.handler.post(new StopTrainingRunnable(this, verifying));
            result = true;
        }
        return result;
    }

    @Override
    public boolean isSpeechDetected() {
        boolean result = false;
        if (service.serviceEnabled) {
            service.handler.post(new StartEnrollmentRunnable(this));
            result = true;
        }
        return result;
    }

    @Override
    public boolean isQuiet() {
        boolean result = false;
        if (service.serviceEnabled) {
            service.handler.post(new CompleteEnrollmentRunnable(this));
            result = true;
        }
        return result;
    }

    @Override
    public boolean isRecognized() {
        boolean result = false;
        if (service.serviceEnabled) {
            service.handler.post(new VerifyEnrollmentRunnable(this));
            result = true;
        }
        return result;
    }

    @Override
    public boolean setLowPower(boolean saveContext) {
        boolean result = false;
        if (service.serviceEnabled) {
            service.handler.post(new CancelVerifyEnrollmentRunnable(this, saveContext));
            result = true;
        }
        return result;
    }

    @Override
    public boolean isListening() {
        boolean result = false;
        if (service.serviceEnabled) {
            service.handler.post(new ResetStateRunnable(this));
            result = true;
        }
        return result;
    }

    @Override
    public boolean hasError() {
        boolean result = false;
        if (service.serviceEnabled) {
            service.handler.post(new RequestDeviceStateRunnable(this));
            result = true;
        }
        return result;
    }
}
