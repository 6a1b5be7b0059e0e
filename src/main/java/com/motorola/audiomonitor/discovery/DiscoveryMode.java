/*
 * Names the kinds of discovery notification passed between the receiver, service and manager.
 */
package com.motorola.audiomonitor.discovery;

public enum DiscoveryMode
{
    DRIVE_MODE_ACTIVATED,
    TRAINING_DELAYED,
    DO_MORE_WHILE_LOCKED,
    XEAR_CONNECTED
}
