package app.monitor;

import android.os.Message;

import app.util.LogUtil;

/**
 * Helper class to run a message with a delay.
 * 
 */
class DelayedMessage implements Runnable {

	final MonitorThread controller;
	final Message message;
    final int delay;
    
	/**
	 * Constructor.
	 * 
	 * @param controller
	 *          The thread whose handler sends the message.
	 * @param message
	 *          The message to send through the handler.
	 * @param delay
	 *          The delay in milliseconds before the message is delivered.
	 */
	DelayedMessage(MonitorThread controller, Message message, int delay) {
		this.controller = controller;
		this.message = message;
		this.delay = delay;
	}

	/**
	 * Send the message through the handler with the given delay.
	 */
	@Override
	public void run() {
		// If the handler does not exist yet, the message is lost and only logged at debug level.
		// The delay counts from this point.
		if (controller.handler != null) {
			controller.handler.sendMessageDelayed(message, delay);
		} else {
			LogUtil.debug(controller.tag, "No handler");
		}
	}
}
