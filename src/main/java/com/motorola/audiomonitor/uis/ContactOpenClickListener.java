/*
 * Opens the tapped contact's card in the contacts app and closes the match screen. Before
 * launching, it marks the list as expanded and ends the spoken response with false.
 */
package com.motorola.audiomonitor.uis;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.motorola.audiomonitor.actions.utils.NumberedContact;

class ContactOpenClickListener implements View.OnClickListener {

  final ContactListAdapter adapter;
  final NumberedContact contact;

  ContactOpenClickListener(ContactListAdapter adapter, NumberedContact contact) {
    this.adapter = adapter;
    this.contact = contact;
  }

  @Override
  public void onClick(View v) {
    ContactMatchesFragment.expanded = true;
    SpeakNowAdapter.finishResponse(false);
    // Opens the contact card through the lookup URI, with the lookup key appended.
    // String.valueOf turns a null key into "null".
    Intent intent = new Intent(Intent.ACTION_VIEW);
    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
        String.valueOf(contact.getLookupKey()));
    intent.setData(uri);
    // NEW_TASK is required when the adapter's context is not an Activity. CLEAR_TOP drops any
    // activities above an existing instance in that task.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    adapter.context.startActivity(intent);
    ContactMatchesFragment.currentFragment.getActivity().finish();
  }
}
