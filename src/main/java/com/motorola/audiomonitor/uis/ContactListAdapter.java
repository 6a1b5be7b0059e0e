/*
 * Lists the matched contacts held in ContactMatchesFragment.contacts and places a call to one of
 * them. getView binds each row to a NumberedContact, bolds the row at selectedPosition, and
 * attaches two click handlers: the avatar opens the contact card, and the row goes through the
 * keyguard before calling. startCall is reached from UnlockedCallback once unlocking succeeds.
 */
package com.motorola.audiomonitor.uis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.AudioCallMonitor;
import com.motorola.audiomonitor.actions.utils.ConnectionWatcher;
import com.motorola.audiomonitor.actions.utils.ContactResolver;
import com.motorola.audiomonitor.actions.utils.NumberedContact;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

class ContactListAdapter extends BaseAdapter {

  final Context context;
  /**
   * Monitoring is started just before each call is placed.
   */
  private final ConnectionWatcher callUtils;

  public ContactListAdapter(Context context) {
    this.context = context;
    callUtils = new ConnectionWatcher(context);
  }

  @Override
  public int getCount() {
    return ContactMatchesFragment.contacts.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, matching the index used in ContactMatchesFragment.contacts and passed to
    // ContactItemClickListener.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ContactViewHolder holder;
    // A new row is inflated and its child views are cached in a ContactViewHolder on its tag; a
    // recycled row reads the holder back. Because rows are reused, every field below must be set
    // again for each position.
    if (convertView == null) {
      convertView = LayoutInflater.from(context)
          .inflate(
              R.layout.contact_view_item, null);

      holder = new ContactViewHolder();
      holder.contactIcon = (ImageView) convertView
          .findViewById(R.id.contact_icon);
      holder.callIcon = (ImageView) convertView
          .findViewById(R.id.contact_call_icon);
      holder.nameView = (TextView) convertView.findViewById(R.id.call_item_name);
      holder.numberView = (TextView) convertView.findViewById(R.id.call_item_number);
      convertView.setTag(holder);
    } else {
      holder = (ContactViewHolder) convertView.getTag();
    }
    // The typeface is set in both branches so that a recycled bold row does not stay bold at
    // another position.
    holder.callIcon.setVisibility(View.GONE);
    if (position == ContactMatchesFragment.selectedPosition) {
      holder.nameView.setTypeface(null, Typeface.BOLD);
      holder.numberView.setTypeface(null, Typeface.BOLD);
    } else {
      holder.nameView.setTypeface(null, Typeface.NORMAL);
      holder.numberView.setTypeface(null, Typeface.NORMAL);
    }
    NumberedContact c = (NumberedContact) ContactMatchesFragment.contacts.get(position);
    String contactName = c.getLabel();
    String type = ContactResolver.getContactTypeLabel(context, c);
    // The visible number is formatted and then shortened for display, while the content
    // description uses the raw number passed through formatDigitsForSpeech.
    String number = AovUtils.truncateForDisplay(PhoneNumberUtils.formatNumber(c.getNumber()));
    holder.nameView.setText(contactName);
    holder.numberView.setText(number + " " + type);
    String contentDescription =
        contactName + " " + AovUtils.formatDigitsForSpeech(c.getNumber()) + " " + type;
    convertView.setContentDescription(contentDescription);

    Bitmap photo = null;
    // A photo is only looked up for a non-empty lookup key. Otherwise, or when nothing loads,
    // the default avatar is shown.
    if (!TextUtils.isEmpty(c.getLookupKey())) {
      photo =
          ContactResolver.loadContactPhoto(context,
              c.getLookupKey());
    }
    if (photo != null) {
      holder.contactIcon.setImageBitmap(photo);
    } else {
      holder.contactIcon.setImageResource(R.drawable.ic_default_user);
    }
    holder.contactIcon.setContentDescription(context.getResources().getString(
        R.string.contact_detail, contactName));
    // Both listeners are replaced on every bind so that a recycled row acts on its current contact
    // and position.
    holder.contactIcon.setOnClickListener(new ContactOpenClickListener(this, c));
    convertView.setOnClickListener(new ContactItemClickListener(this, c, position));
    return convertView;
  }

  final void startCall(NumberedContact contact) {
    // Nothing happens while a call is active or ringing, so a new call is never launched over one
    // in progress.
    if (!AudioCallMonitor.getInstance().isInCall()
        && !AudioCallMonitor.getInstance().isRinging()) {
      callUtils.startMonitoring();
      Intent callIntent = new Intent(Intent.ACTION_CALL);
      // NEW_TASK lets the call start from a context that is not an Activity.
      callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      callIntent.setData(Uri.fromParts("tel", contact.getNumber(), null));
      context.startActivity(callIntent);
      TransitionAnimator.applyTransition(context, TransitionType.START);
    }
  }
}
