/*
 * Shows a reminder screen whose text comes from the do_more_locked_long string.
 * AovUtils.buildHighlightedTextFromResId draws two phrases in it in the highlight color and a bold
 * style.
 */
package com.motorola.audiomonitor.uis;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.TextStyle;

public class ReminderFragment extends Fragment {
  private TextView moreText;
  private View reminderView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    reminderView = inflater.inflate(R.layout.gn_reminder, null);
    moreText = (TextView) reminderView.findViewById(R.id.domoreText);
    // The two phrases are read from resources each time the view is created, so they follow the
    // current locale.
    String[] sgt = {
        getResources().getString(R.string.do_more_highlight1),
        getResources().getString(R.string.do_more_highlight2)
    };
    CharSequence text = AovUtils.buildHighlightedTextFromResId(
        getActivity(), R.string.do_more_locked_long,
        sgt, R.color.UDTHighlightColor, R.color.UDTHighlightColor,
        TextStyle.Normal_Bold, null);
    moreText.setText(text);
    return reminderView;
  }
}
