package com.motorola.audiomonitor.uis;

import android.view.View;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.actions.utils.KeyguardActionController;
import com.motorola.audiomonitor.actions.utils.NumberedContact;

import app.voice.actions.DeviceStateCheck;

class ContactItemClickListener implements View.OnClickListener {

  final ContactListAdapter adapter;
  final NumberedContact contact;
  final int position;

  ContactItemClickListener(ContactListAdapter adapter, NumberedContact contact, int position) {
    this.adapter = adapter;
    this.contact = contact;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    // When collapsed, the tap unlocks only if lock bypass is enabled and the device is ready,
    // and the call follows later from UnlockedCallback. When expanded, it records the choice and
    // ends the response.
    if (ContactMatchesFragment.collapsed) {
      boolean unlock = AppConfig.lockBypassEnabled;
      if (!DeviceStateCheck.isDeviceReady(adapter.context)) {
        unlock = false;
      }
      new KeyguardActionController(adapter.context).performAsync(unlock,
          new UnlockedCallback(this));
      // Finishes immediately, without waiting for the asynchronous unlock result.
      ContactMatchesFragment.currentFragment.getActivity().finish();
    } else {
      ContactMatchesFragment.preferredPosition = position;
      SpeakNowAdapter.finishResponse(true);
    }
  }
}
