package com.ixnotec.dragon.toolkit.cloudservices;

/**
 * Stand-in for the cloud services client's SSL setting: whether the connection is secured, with
 * an optional certificate summary and data.
 */
public class SSLConfig {
    public final boolean enabled;
    public final String certSummary;
    public final String certData;

    public SSLConfig(boolean enabled, String certSummary, String certData) {
        this.enabled = enabled;
        this.certSummary = certSummary;
        this.certData = certData;
    }
}
