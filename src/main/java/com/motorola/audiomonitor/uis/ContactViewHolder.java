/*
 * Caches the four child views of a contact row so a recycled row skips the findViewById lookups.
 */
package com.motorola.audiomonitor.uis;

import android.widget.ImageView;
import android.widget.TextView;

class ContactViewHolder {

  ImageView contactIcon;
  ImageView callIcon;
  TextView nameView;
  TextView numberView;
}
