/*
 * Renders one numbered contact as a tappable row: its label, the formatted number followed by its
 * type label, and the contact photo or a default icon. setContact must be called before the view
 * is created, since onCreateView reads the field once. A click goes to FinishOnClickListener2,
 * which is given this fragment.
 */
package com.motorola.audiomonitor.uis;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.ContactResolver;
import com.motorola.audiomonitor.actions.utils.NumberedContact;

/**
 * The one contact a call goes to. Touching it confirms the call.
 */
public class CallActionFragment extends Fragment {
    private NumberedContact contact;

    public void setContact(NumberedContact contact) {
        this.contact = contact;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the layout's root layout params are not applied here; the
        // fragment framework attaches the returned view.
        View rootView = inflater.inflate(R.layout.contact_view_item, null);
        // With no contact the row keeps its inflated contents but still gets the click listener.
        if (contact != null) {
            ((TextView) rootView.findViewById(R.id.call_item_name)).setText(contact.getLabel());
            ((TextView) rootView.findViewById(R.id.call_item_number)).setText(
                    PhoneNumberUtils.formatNumber(contact.getNumber()) + " "
                    + ContactResolver.getContactTypeLabel(getActivity(), contact));
            // A null or empty lookup key skips the photo query, which leads to the default icon.
            Bitmap photo = TextUtils.isEmpty(contact.getLookupKey()) ? null
                    : ContactResolver.loadContactPhoto(getActivity(), contact.getLookupKey());
            ImageView icon = (ImageView) rootView.findViewById(R.id.contact_icon);
            // loadContactPhoto can also yield null, for example a contact with no photo, and that
            // case falls back to ic_default_user too.
            if (photo != null) {
                icon.setImageBitmap(photo);
            } else {
                icon.setImageResource(R.drawable.ic_default_user);
            }
        }
        rootView.setOnClickListener(new FinishOnClickListener2(this));
        return rootView;
    }
}
