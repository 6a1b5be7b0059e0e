/*
 * Queued by MonitorBinder.checkPermission with the caller's string; stops the recognizer first,
 * then starts training with that text.
 */
package com.motorola.audiomonitor;

 class StartTrainingRunnable implements Runnable {
    final MonitorBinder owner;
    final String text;

    StartTrainingRunnable(MonitorBinder owner, String trainingText){
        this.owner = owner;
        text = trainingText;
    }

    @Override
    public void run() {
        owner.service.stopRecognizer();
        owner.service.startTraining(text);
    }
}
