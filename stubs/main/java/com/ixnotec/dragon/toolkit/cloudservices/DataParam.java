package com.ixnotec.dragon.toolkit.cloudservices;

import com.ixnotec.dragon.toolkit.data.Data;

/**
 * Stand-in for the cloud services client's request parameter: a named value sent with a
 * transaction.
 */
public class DataParam {
    public final String name;
    public final Data value;

    public DataParam(String name, Data value) {
        this.name = name;
        this.value = value;
    }
}
