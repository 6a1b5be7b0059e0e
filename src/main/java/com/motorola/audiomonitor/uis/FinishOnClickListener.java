/*
 * On click, ends the response with true and closes the card's activity, but only when the detail
 * frame is visible and the notification has a content intent; other clicks do nothing.
 */
package com.motorola.audiomonitor.uis;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {

    final NotificationFragment card;

    FinishOnClickListener(NotificationFragment fragment) {
        card = fragment;
    }

    @Override
    public void onClick(View v) {
        if (card.detailFrame.getVisibility() == View.VISIBLE
                    && card.notification.contentIntent != null) {
            SpeakNowAdapter.finishResponse(true);
            card.getActivity().finish();
        }
    }
}
