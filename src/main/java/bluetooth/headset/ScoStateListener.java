/*
 * Callback interface taking a flag for whether SCO audio is connected.
 */
package bluetooth.headset;

public interface ScoStateListener {
  void onScoStateChanged(boolean connected);
}
