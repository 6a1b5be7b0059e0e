package com.motorola.audiomonitor.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.motorola.audiomonitor.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The DSP firmware check the application starts (against the DSP stand-in) ends before
 * the app's initialization goes on. (SystemConfigUpdater runs at the same start; its
 * GoogleNowPolicy calls find no vendor methods on this host's DevicePolicyManager and do nothing.)
 */
@RunWith(RobolectricTestRunner.class)
public class DspFirmwareUpdaterTest {

    private Phone phone;

    @Before
    public void setUp() {
        phone = new Phone();
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void firmwareCheckAtStartEndsBeforeInitFinishes() {
        phone.boot();
        // The check the application started connected to the DSP, stopped recognition, found the
        // firmware files current and released the DSP before the initialization finished.
        assertNull(ReflectionHelpers.getStaticField(DspFirmwareUpdater.class, "instance"));
        assertTrue(DspFirmwareUpdater.isUpdateFinished());

        // No update without a context; one at a time, and once one has ended another may start.
        assertFalse(DspFirmwareUpdater.startUpdate(null));
        assertTrue(DspFirmwareUpdater.startUpdate(phone.app));
        assertFalse(DspFirmwareUpdater.startUpdate(phone.app));
        phone.waitUntil("second check done",
                () -> ReflectionHelpers.getStaticField(DspFirmwareUpdater.class, "instance") == null);
    }
}
