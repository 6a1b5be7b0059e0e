/*
 * Serializable holder for one displayed notification: sender names, avatar, display name, detail
 * text, time and the intent to open it.
 */
package com.motorola.audiomonitor.actions.utils;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotificationItem
  implements Serializable
{
  public Bitmap avatar;
  public PendingIntent contentIntent;
  public String detail;
  public String displayName;
  public String time;
  public List names;

  public NotificationItem(List names, Bitmap avatar, String displayName, String detail, String time)
  {
    this.names = names;
    this.avatar = avatar;
    this.displayName = displayName;
    this.detail = detail;
    this.time = time;
  }

  /**
   * Wraps the single name in a fresh list; neither constructor sets contentIntent, which
   * NotificationItemProvider assigns afterwards.
   */
  public NotificationItem(String name, Bitmap avatar, String displayName, String detail, String time){
  this.names = new ArrayList();
  this.names.add(name);
  this.avatar = avatar;
  this.displayName = displayName;
  this.detail = detail;
  this.time = time;
  }
}
