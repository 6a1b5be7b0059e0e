/*
 * Progress callback: for keys found in the command's indexMap it stores the mapped notification
 * index as selectedIndex and posts a SelectionUpdateTask to the dialog's handler; other keys
 * change nothing.
 */
package app.voice.actions;

import com.motorola.audiomonitor.actions.utils.ProgressCallback;

/**
 * speech service callback to update notification selection.
 */
class WhatsUpListener implements ProgressCallback {
    final WhatsUpCommand owner;

    WhatsUpListener(WhatsUpCommand host) {
        owner = host;
    }

    @Override
    public void onProgress(int curWord, int key) {
        if (owner.indexMap.indexOfKey(key) >= 0) {
            int position = curWord - 1;
            int value = owner.indexMap.get(key);
            owner.selectedIndex = value;
            owner.session.getHandler().post(new SelectionUpdateTask(this, position, value));
        }
    }
}
