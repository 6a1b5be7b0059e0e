/*
 * Captures VipContactList.maxResults once, when this interface is initialized, as the default
 * contact count; later changes to maxResults do not alter it.
 */
package com.motorola.audiomonitor.livetest;

import com.motorola.audiomonitor.actions.utils.VipContactList;

public interface LiveTestConstants {
    static final String DEFAULT_CONTACT_NUMBER = VipContactList.maxResults;
}
