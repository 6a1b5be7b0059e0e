/*
 * Checks the contact-ranking map built from the test application: mobile outranks home and home
 * outranks work, a work fax number scores 0, and a spoken label maps to its phone type constant.
 */
package com.motorola.audiomonitor.actions.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Contact ranking prefers mobile over home over work numbers, by spoken label. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneTypeMapTest {

    @Test
    public void ranksMobileHomeWorkAndMapsSpokenLabels() {
        PhoneTypeMap map = new PhoneTypeMap(RuntimeEnvironment.getApplication());
        assertTrue(map.getPriority(Phone.TYPE_MOBILE) > map.getPriority(Phone.TYPE_HOME));
        assertTrue(map.getPriority(Phone.TYPE_HOME) > map.getPriority(Phone.TYPE_WORK));
        assertEquals(0, map.getPriority(Phone.TYPE_FAX_WORK));
        assertEquals(Phone.TYPE_MOBILE, map.getType("mobile"));
        // A label with no mapping, such as "pager", gives -1 rather than a type.
        assertEquals(-1, map.getType("pager"));
    }
}
