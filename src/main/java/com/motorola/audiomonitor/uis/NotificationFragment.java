/*
 * Shows a notification screen in two states: a common frame with the current time, and a detail
 * frame filled from a NotificationItem. onCreateView inflates the layout with only the common
 * frame visible. setNotification stores the item, and showDetails later swaps the frames and fills
 * in the name, text, time and avatar. showDetails reads from rootView, so onCreateView must run
 * before it.
 */
package com.motorola.audiomonitor.uis;

import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.NotificationItem;
import com.motorola.audiomonitor.utils.AovUtils;

public class NotificationFragment extends Fragment {

  public LinearLayout commonFrame;
  public LinearLayout detailFrame;
  NotificationItem notification;
  private View rootView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    rootView = inflater.inflate(R.layout.aov_notifications_view, null);
    commonFrame = (LinearLayout) rootView
        .findViewById(R.id.notification_common_frame);
    detailFrame = (LinearLayout) rootView
        .findViewById(R.id.notification_detail_frame);
    commonFrame.setVisibility(View.VISIBLE);
    detailFrame.setVisibility(View.GONE);

    ImageView touchView = (ImageView) rootView
        .findViewById(R.id.notification_touchview);
    touchView.setOnClickListener(new FinishOnClickListener(this));
    TextView timeView = (TextView) rootView
        .findViewById(R.id.notification_common_time);
    String timeText = AovUtils.getTimeText(getActivity());
    timeView.setText(timeText);
    return rootView;
  }

  public void setNotification(NotificationItem item) {
    notification = item;
  }

  public void showDetails() {
    // With no item set, the call does nothing and the common frame stays visible.
    if (notification != null) {
      commonFrame.setVisibility(View.GONE);
      detailFrame.setVisibility(View.VISIBLE);
      RelativeLayout avatarFrame = (RelativeLayout) rootView
          .findViewById(R.id.picture_frame);
      TextView nameText = (TextView) rootView
          .findViewById(R.id.notification_title);
      TextView detailText = (TextView) rootView
          .findViewById(R.id.notification_content);
      TextView timeText = (TextView) rootView
          .findViewById(R.id.notification_when);
      ImageView avatarView = (ImageView) rootView
          .findViewById(R.id.notification_picture);
      nameText.setText(notification.displayName);
      // The detail text is shown only when it is non-null and non-empty; otherwise its view is set
      // to GONE and takes no space.
      if (notification.detail != null
          && !notification.detail.isEmpty()) {
        detailText.setVisibility(View.VISIBLE);
        detailText.setText(notification.detail);
      } else {
        detailText.setVisibility(View.GONE);
      }
      timeText.setText(notification.time);
      // Without an avatar bitmap, the whole picture frame is hidden, not just the image.
      if (notification.avatar != null) {
        avatarFrame.setVisibility(View.VISIBLE);
        avatarView.setBackground(new BitmapDrawable(getResources(),
            notification.avatar));
      } else {
        avatarFrame.setVisibility(View.GONE);
      }
    }
  }
}
