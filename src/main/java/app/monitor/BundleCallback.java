/*
 * Receives a result Bundle; AskManager implements it to open ask screens.
 */
package app.monitor;

import android.os.Bundle;

public interface BundleCallback {
    public void onResult(Bundle results);
}
