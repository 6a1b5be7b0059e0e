/*
 * Adapts enrollment callbacks to MonitorService: progress codes go to onServiceLevelChanged and
 * status changes to onServiceRangeChanged, getState always reports 0 and onReset does nothing.
 */
package com.motorola.audiomonitor;

 class ServiceCallback implements EnrollmentCallback {
    final MonitorService service;

    ServiceCallback(MonitorService service){
        this.service = service;
    }

    @Override
    public void onProgress(int code) {
        service.onServiceLevelChanged(code);
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public void onStatusChanged(int status, int errorCode) {
        service.onServiceRangeChanged(status, errorCode);
    }

    @Override
    public void onReset() {
    }
}
