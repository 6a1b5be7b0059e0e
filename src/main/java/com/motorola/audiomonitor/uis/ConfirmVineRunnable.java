package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.actions.utils.PromptType;

import java.util.ArrayList;

/**
 * Task used to prompt the user for confirmation of a submission to Vine for the AOV flow.
 */
class ConfirmVineRunnable implements Runnable {

  final AOVVineActivity activity;
  final String text;

  ConfirmVineRunnable(AOVVineActivity activity, String text) {
    this.activity = activity;
    this.text = text;
  }

  /**
   * Replaces the activity's results with a fresh list holding only the text, then prompts with
   * that list.
   */
  @Override public void run() {
    activity.results = new ArrayList<String>();
    activity.results.add(text);
    activity.promptUser(activity.results, PromptType.EOS_CONFIRM_VINE);
  }
}
