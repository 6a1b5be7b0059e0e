package com.ixnotec.dragon.toolkit.util;

import org.json.JSONObject;

/**
 * A value that writes itself as a JSON object.
 */
public interface JSONCompliant {
    JSONObject toJSON();
}
