package com.ixnotec.dragon.toolkit.cloudservices.datauploader;

/**
 * Stand-in for the data uploader client's configuration; the defaults serve.
 */
public class CloudDataUploaderConfig {
    public CloudDataUploaderConfig() {
    }
}
