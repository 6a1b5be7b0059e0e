/*
 * When run, sets the cancelled flag on the TriggerSyncFilesService it was given.
 */
package com.motorola.audiomonitor.bluetooth.utils;

class SyncReadyRunnable implements Runnable {
 final TriggerSyncFilesService service;
 SyncReadyRunnable(TriggerSyncFilesService service){
  this.service=service;
 }
 @Override
 public void run() {
  service.cancelled = true;
 }
}
