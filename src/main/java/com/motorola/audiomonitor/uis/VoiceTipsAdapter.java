/*
 * Feeds the tip strings of VoiceTips into a list, with one TextView row per tip and each tip
 * parsed as HTML.
 */
package com.motorola.audiomonitor.uis;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.motorola.audiomonitor.R;

public class VoiceTipsAdapter extends BaseAdapter {

  final VoiceTips tips;

  public VoiceTipsAdapter(VoiceTips tips) {
    this.tips = tips;
  }

  @Override
  public int getCount() {
    // A null or empty tip array gives zero rows.
    if (tips.tipTexts != null && tips.tipTexts.length >= 1) {
      return tips.tipTexts.length;
    } else {
      return 0;
    }
  }

  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TextView view;
    // Recycled rows are reused as TextViews; new rows are inflated from the VoiceTips inflater
    // with no parent, and the text is reset on both paths.
    if (convertView != null) {
      view = (TextView) convertView;
    } else {
      LayoutInflater inflater = tips.getLayoutInflater();
      view = (TextView) inflater.inflate(R.layout.voice_tips_item, null);
    }
    view.setText(Html.fromHtml(tips.tipTexts[position]));
    return view;
  }
}
