/*
 * Accessibility delegate whose event-sending hook has an empty body, so events a view sends
 * through this delegate go nowhere.
 */
package com.motorola.audiomonitor.uis;

import android.view.View;

// Referenced classes of package com.motorola.audiomonitor.uis:
//            ContactMatchesFragment

class AccessibilityNoOpDelegate extends View.AccessibilityDelegate
{

    final ContactMatchesFragment owner;

    AccessibilityNoOpDelegate(ContactMatchesFragment fragment)
    {
        owner = fragment;
    }

    /**
     * Overriding with no body drops the event.
     */
    public void sendAccessibilityEvent(View view, int i)
    {
    }
}
