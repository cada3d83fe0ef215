/*
 * Called by CommandHandler when a command finishes or the link drops.
 */
package com.elleren.comms;

public interface CommCallbacks {
	public void onFinished();
}
