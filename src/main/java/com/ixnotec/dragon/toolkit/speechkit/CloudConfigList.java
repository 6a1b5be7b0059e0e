package com.ixnotec.dragon.toolkit.speechkit;

import com.ixnotec.dragon.toolkit.cloudservices.CalllogConfig;
import com.ixnotec.dragon.toolkit.cloudservices.SSLConfig;

import java.util.ArrayList;

final class CloudConfigList extends ArrayList {

    final boolean useSsl;

    /**
     * Always holds a call-log config; an SSL config is added only when useSsl is true.
     */
    CloudConfigList(boolean useSsl) {
        this.useSsl = useSsl;
        add(new CalllogConfig(true));
        if (useSsl)
            add(new SSLConfig(true, null, null));
    }
}
