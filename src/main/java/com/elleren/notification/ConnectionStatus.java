package com.elleren.notification;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

import com.elleren.connection.ProgressReporter;

/**
 * Interface for sending connection status updates to the UI thread
 */
public interface ConnectionStatus extends ProgressReporter {

	/**
	 * Listeners get state changes through onPageSelected and version changes through
	 * onValueChanged.
	 */
	void addListener(ConnectionStatusListener listener);
	void removeListener(ConnectionStatusListener listener);

	/**
	 * Sets the blocked flag and notifies the listeners
	 */
	void setBlocked(boolean blocked);

	/**
	 * Returns the blocked flag
	 */
	boolean isBlocked();

	/**
	 * Request refresh of notification UI
	 */
	void refresh();

	/**
	 * @return true once the connection is established
	 */
	boolean isConnected();

	/**
	 * @return true while no connection is being made: before the first one and after a disconnect
	 */
	boolean isIdle();

	/**
	 * Returns the icon for the current connection status
	 */
	Drawable getIcon();

	/**
	 * Returns the status text used in the actionbar
	 */
	String getStatusText();

	/**
	 * Returns the animation for the connection status, or null when there is none
	 */
	Animation getAnimation();

	/**
	 * The version reads "-" until one is reported. The reconnect count rises once per reconnect
	 * cycle, not once per try.
	 */
	String getVersion();
	int getReconnectCount();
	boolean isEnabled();

	/**
	 * Marking storage unavailable leaves an error pending until clearStorageError or a new project
	 * initialisation clears it.
	 */
	void setStorageUnavailable(boolean storageUnavailable);
	boolean hasStorageError();
	void clearStorageError();
}
