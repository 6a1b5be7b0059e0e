/*
 * On click, marks the match list as expanded, ends the spoken response with false, opens the
 * detail list through the application context, and then finishes the hosting activity.
 */
package com.motorola.audiomonitor.uis;

import android.view.View;

class ConfirmCallClickListener implements View.OnClickListener {

  final ContactMatchesFragment fragment;

  ConfirmCallClickListener(ContactMatchesFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    ContactMatchesFragment.expanded = true;
    SpeakNowAdapter.finishResponse(false);
    fragment.openDetailList(fragment.getActivity().getApplication());
    fragment.getActivity().finish();
  }
}
