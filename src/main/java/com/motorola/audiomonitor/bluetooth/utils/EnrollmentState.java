/*
 * Process-wide holder for enrollment inputs. The setters store the given references, and
 * TriggerSyncFilesService reads them through getInstance when it builds the trigger files.
 */
package com.motorola.audiomonitor.bluetooth.utils;

import com.motorola.audiomonitor.GenericRecognizer.UdtEnrollInfo;
import com.motorola.audiomonitor.GenericRecognizer.UdtEnrollResult;

public class EnrollmentState {

  private static final String logTag = "AMonitor."
          + EnrollmentState.class.getSimpleName();

  private static EnrollmentState instance = null;

  private UdtEnrollInfo [] enrollInfo;

  private UdtEnrollResult enrollResult;

  private String userName;

  private boolean udtEnabled;

  /**
   * Creates the instance lazily and without synchronization; the first call after reset gets a
   * fresh object whose fields are null and false.
   */
  public static EnrollmentState getInstance() {
      if (instance == null) {
         instance = new EnrollmentState();
        }
       return instance;
    }

     /**
      * Only drops the shared reference; callers still holding the old instance keep its data.
      */
     public static void reset() {
       instance =  null;
    }

     private EnrollmentState() {

   }

    public boolean isUdtEnabled() {
       return this.udtEnabled;
   }

    public void setUdtEnabled(boolean mUdtEnabled) {
      this.udtEnabled = mUdtEnabled;
   }

    public UdtEnrollInfo [] getEnrollInfo() {
       return enrollInfo;
   }

    public void setEnrollInfo(UdtEnrollInfo [] mEnrollInfo) {
       this.enrollInfo = mEnrollInfo;
   }

    public UdtEnrollResult getEnrollResult() {
       return enrollResult;
   }

    public void setEnrollResult(UdtEnrollResult mEnrollResult) {
       this.enrollResult = mEnrollResult;
   }

    public String getUserName() {
       return userName;
   }

    public void setUserName(String mUserName) {
       this.userName = mUserName;
   }
}
