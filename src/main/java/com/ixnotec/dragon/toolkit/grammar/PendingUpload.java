package com.ixnotec.dragon.toolkit.grammar;

import com.ixnotec.dragon.toolkit.cloudservices.CloudServices;

/**
 * An upload asked for before every content manager was ready; a null name stands for all the
 * word lists.
 */
final class PendingUpload {
    final String name;
    final CloudServices services;
    final boolean overwrite;
    final GrammarUploadListener listener;

    PendingUpload(String name, CloudServices services, boolean overwrite,
            GrammarUploadListener listener) {
        this.name = name;
        this.services = services;
        this.overwrite = overwrite;
        this.listener = listener;
    }
}
