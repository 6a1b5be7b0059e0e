/*
 * Callback that receives the full list of name keys after an index rebuild.
 */
package com.motorola.audiomonitor.actions.utils;

import java.util.List;

public interface ContactNamesListener {

    void onNames(List names);
}
