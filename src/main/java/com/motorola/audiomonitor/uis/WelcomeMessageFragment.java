/*
 * Fragment for the welcome screen. onCreateView inflates the layout, stores its title,
 * description, balloon, sample and phone views and puts the default phone trigger in the balloon's
 * first line. showWelcome then fills those views for a given stage, so it has to be called after
 * onCreateView has run.
 */
package com.motorola.audiomonitor.uis;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.utils.AovUtils;

/**
 * Fragment showing the welcome message.
 *
 */
public class WelcomeMessageFragment extends Fragment {

  private View rootView;

  private TextView descText;
  private TextView sampleText;
  private TextView titleText;
  private TextView balloonLine1Text;
  private ImageView phoneImage;
  private RelativeLayout balloonLayout;

  @Override public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // With no parent passed, the layout's root keeps no layout parameters from a container.
    rootView = inflater.inflate(R.layout.welcome_message, null);
    titleText = (TextView) rootView.findViewById(R.id.text_body_title);
    descText = (TextView) rootView.findViewById(R.id.text_body_desc);
    balloonLine1Text = (TextView) rootView.findViewById(R.id.help_balloon_text_row1);
    sampleText = (TextView) rootView.findViewById(R.id.help_balloon_text_row2);
    phoneImage = (ImageView) rootView.findViewById(R.id.iv_phone_blank);
    balloonLayout = (RelativeLayout) rootView.findViewById(R.id.rl_balloon);


    // The first balloon line is set once here; showWelcome only changes the second line.
    balloonLine1Text.setText(AovUtils.getDefaultPhoneTrigger(getActivity()));

    return rootView;
  }

  public void showWelcome(int stage) {
    // Only stage 0 is handled; any other stage leaves the views unchanged, and the balloon and
    // phone image become visible only here.
    if (stage == 0) {
      titleText.setText(R.string.welcome_title1);
      descText.setText(R.string.welcome_desc1);
      sampleText.setText(R.string.whatsup_sample_text_3);
      phoneImage.setImageResource(R.drawable.ic_blank_phone);
      balloonLayout.setVisibility(View.VISIBLE);
      phoneImage.setVisibility(View.VISIBLE);
    }
  }
}
