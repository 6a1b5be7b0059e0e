package com.ixnotec.dragon.toolkit.cloudservices;

/**
 * Stand-in for the cloud services client's call log setting: whether transactions are logged.
 */
public class CalllogConfig {
    public final boolean enabled;

    public CalllogConfig(boolean enabled) {
        this.enabled = enabled;
    }
}
