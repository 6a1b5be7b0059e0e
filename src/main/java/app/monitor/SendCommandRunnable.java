package app.monitor;

import android.os.Bundle;

import app.util.LogUtil;

/**
 * Runnable that builds and sends a command bundle through the VoiceBridge.
 * 
 */
class SendCommandRunnable implements Runnable {
    final ActionState state;

    /**
     * @param state
     *          The ActionState whose values make up the command.
     */
    SendCommandRunnable(ActionState state) {
        this.state = state;
    }

    /**
     * Builds the command bundle from the state's values and sends it.
     * 
     */
    @Override
    public void run() {
        // Runs on the worker thread from ActionState.runInBackground. An unknown vineAction is
        // sent as input type -1. Id and value are resolved through the state's input slots.
        Bundle bundle = new Bundle();
        bundle.putInt("DIALOG_MANAGER_INPUT_TYPE", InputTypeMap.getInputType(state.vineAction));
        bundle.putString("VIEW_ELEMENT_RES_ID", state.getResId());
        bundle.putString("VIEW_ELEMENT_TYPE", state.viewElementType);
        bundle.putString("RESOURCE_CONTENT_VALUE", state.getResValue());

        // A failure is only logged; nothing is posted to the monitor.
        try {
        	VoiceBridge.execute(bundle);
        } catch (Exception e) {
            LogUtil.error(ActionState.TAG, "Boo boo in sending command. " + e.getMessage());
        }
    }
}
