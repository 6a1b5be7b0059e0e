/*
 * Sends touch events on a TextView to the ClickableLinkStyle span under the finger, and keeps the
 * text selection and the spans' pressed state in step with the touch.
 */
package com.motorola.audiomonitor.uis;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method that forwards touches to {@link ClickableLinkStyle} spans.
 *
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    int action = event.getAction();

    if (action == MotionEvent.ACTION_UP ||
        action == MotionEvent.ACTION_DOWN ||
        action == MotionEvent.ACTION_MOVE) {
      int x = (int) event.getX();
      int y = (int) event.getY();

      // Padding is subtracted and scroll added so that x and y are in the layout's own
      // coordinates.
      x -= widget.getTotalPaddingLeft();
      y -= widget.getTotalPaddingTop();

      x += widget.getScrollX();
      y += widget.getScrollY();

      Layout layout = widget.getLayout();
      int line = layout.getLineForVertical(y);
      int off = layout.getOffsetForHorizontal(line, x);

      ClickableLinkStyle[] link = buffer.getSpans(off, off, ClickableLinkStyle.class);
      // A move that drags beyond one widget height above or below the text cancels the gesture:
      // every span loses its pressed state and the selection is cleared.
      if (action == MotionEvent.ACTION_MOVE && (y > widget.getHeight() || y < -widget.getHeight())) {
        ClickableLinkStyle[] links = buffer.getSpans(0, widget.getText().length(), ClickableLinkStyle.class);
        for (ClickableLinkStyle span : links) {
          span.clearPressed();
        }
        Selection.removeSelection(buffer);
      } else if (link.length != 0) {
        if (action == MotionEvent.ACTION_UP) {
          link[0].handleTouch(widget, event);
        } else if (action == MotionEvent.ACTION_DOWN) {
          link[0].handleTouch(widget, event);
          // On down the span's whole range is selected, which highlights the link while it is
          // held.
          Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
        }

        // Returning true consumes the event, so the superclass never sees touches on a link.
        return true;
      } else {
        // A touch that misses every link clears all pressed states on up or move; on down only the
        // selection is dropped.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
          ClickableLinkStyle[] links = buffer.getSpans(0, widget.getText().length(), ClickableLinkStyle.class);
          for (ClickableLinkStyle span : links) {
            span.clearPressed();
          }
        }
        Selection.removeSelection(buffer);
      }
    }

    return super.onTouchEvent(widget, buffer, event);
  }
}
