/*
 * Holds the connection state shown in the action bar and pushes changes to registered listeners.
 * Each state setter rewrites connected, idle, text, icon, animation and colour together inside a
 * lock on this object, then calls notifyListeners after the lock is released; listeners read the
 * new values back through the synchronized getters. The connecting-type states share one looping
 * pulse animation built in the constructor, while the disconnected and connected states clear it.
 * Version changes go through onValueChanged instead of onPageSelected, and the storage flags track
 * an external-storage error until it is cleared.
 */
package com.elleren.notification;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Toast;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;

import java.io.IOException;
import java.util.ArrayList;

public final class ConnectionStatusImpl implements ConnectionStatus {

	/**
	 * Counts reconnect sequences, not single tries: setReconnecting raises it only when currentTry
	 * is 0, and nothing here resets it.
	 */
	private int reconnectCount;
	private Animation animation;
	private int color;
	private String version;
	private boolean connected;
	/**
	 * True only before the first other state and after setDisconnected; every other state setter
	 * clears it.
	 */
	private boolean idle;

	private boolean disabled;

	/**
	 * Running list of ConnectionStatusListeners to notify of status changes
	 */
	private final ArrayList<ConnectionStatusListener> listeners = new ArrayList<ConnectionStatusListener>();
	/**
	 * Stays empty until the first state setter runs, because the constructor sets only the icon.
	 */
	private String statusText = "";
	private Drawable icon;

	/**
	 * One shared instance handed out by every animated state, so each restart goes through the
	 * same LoopingAnimationListener.
	 */
	private final Animation pulseAnimation;

	/**
	 * Last value passed to setStorageUnavailable, kept so the toast appears only on a change from
	 * false to true.
	 */
	private boolean storageUnavailable;
	/**
	 * Set on every unavailable report and cleared only by clearStorageError or
	 * setInitialisingProject; storage coming back does not clear it.
	 */
	private boolean storageErrorPending;
	private boolean blocked;

	public ConnectionStatusImpl() {
		icon = loadIcon("link_disconnected.svg");
		notifyListeners();

		version = "-";
		disabled = false;

		// AnimationSet(true) makes both children share the set's interpolator. Neither child has a
		// start offset, so they run together over 250 ms, after which LoopingAnimationListener
		// restarts the whole set.
		AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(250);
        Animation animation2 = new AlphaAnimation(1, 2);
        animation2.setDuration(250);
        set.addAnimation(animation2);
        set.addAnimation(animation);
        set.setAnimationListener(new LoopingAnimationListener(this, set));

        pulseAnimation = set;

        connected = false;
        idle = true;
	}

	/**
	 * Send Disconnected state (grey)
	 */
	@Override
	public void setDisconnected() {

		disabled = false;

		// Locking this matches the synchronized getters, so a listener never sees the text of one
		// state with the icon of another.
		synchronized (this) {

	        connected = false;
	        idle = true;
			statusText = "Disconnected";
			icon = loadIcon("link_disconnected.svg");
			animation = null;
			color = ElleRenApplication.getAppContext().getResources().getColor(R.color.actionbar_status_text_grey);
		}
		// Listeners run after the lock is released and on the calling thread.
		notifyListeners();
	}

	/**
	 * Send Connecting state in orange colour
	 */
	@Override
	public void setConnecting() {
		synchronized (this) {

	        connected = false;
	        idle = false;
			statusText = "Connecting...";
			// The connected icon is used for every connecting-type state; text, animation and
			// colour tell them apart from Connected.
			icon = loadIcon("link_connected.svg");
			animation = pulseAnimation;
			color = ElleRenApplication.getAppContext().getResources().getColor(R.color.actionbar_status_text_orange);
		}
		notifyListeners();
	}

	/**
	 * Send Reading signature state in blue
	 */
	@Override
	public void setReadingSignature() {
		synchronized (this) {

	        connected = false;
	        idle = false;
			statusText = "Reading signature";
			icon = loadIcon("link_connected.svg");
			animation = pulseAnimation;
			color = ElleRenApplication.getAppContext().getResources().getColor(R.color.actionbar_status_text_blue);
		}
		notifyListeners();
	}

	/**
	 * Send Initialise project state in blue
	 */
	@Override
	public void setInitialisingProject() {

		// Loading a new project drops any storage error left from an earlier report.
		storageErrorPending = false;

		synchronized (this) {

	        connected = false;
	        idle = false;
			statusText = "Initialise project";
			icon = loadIcon("link_connected.svg");
			animation = pulseAnimation;
			color = ElleRenApplication.getAppContext().getResources().getColor(R.color.actionbar_status_text_blue);
		}
		notifyListeners();
	}

	/**
	 * Send Reading version state in blue
	 */
	@Override
	public void setReadingVersion() {
		synchronized (this) {

	        connected = false;
	        idle = false;
			statusText = "Reading version";
			icon = loadIcon("link_connected.svg");
			animation = pulseAnimation;
			color = ElleRenApplication.getAppContext().getResources().getColor(R.color.actionbar_status_text_blue);
		}
		notifyListeners();
	}
	/**
	 * Send Connected state in blue (idle)
	 */
	@Override
	public void setConnected() {
		synchronized (this) {
	        connected = true;
	        idle = false;
			statusText = "Connected";
			icon = loadIcon("link_connected.svg");
			animation = null;
			color = ElleRenApplication.getAppContext().getResources().getColor(R.color.actionbar_status_text_blue);
		}
		notifyListeners();
	}

	/**
	 * Count a new reconnect attempt on its first try and send animated "Reconnecting" state
	 */
	@Override
	public void setReconnecting(int currentTry) {
		synchronized (this) {
	        connected = false;
	        idle = false;
	        // Example: tries 0, 1 and 2 of one sequence, then try 0 of the next, raise
	        // reconnectCount by 2.
	        if (currentTry == 0) {
		        reconnectCount++;
	        }
			statusText = "Reconnecting";
			icon = loadIcon("link_connected.svg");
			animation = pulseAnimation;
			color = ElleRenApplication.getAppContext().getResources().getColor(R.color.actionbar_status_text_blue);
		}
		notifyListeners();
	}

	/**
	 * Calls onPageSelected with this object on each listener while holding the list lock, so add
	 * and remove from other threads wait until the loop ends.
	 */
	private void notifyListeners() {
		// Loop through the registered listeners and notify them
		synchronized (listeners) {
			for (ConnectionStatusListener listener : listeners) {
				listener.onPageSelected(this);
			}
		}
	}

	@Override
	public void addListener(ConnectionStatusListener listener) {

		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(ConnectionStatusListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	@Override
	public synchronized Drawable getIcon() {
		return icon;
	}

	@Override
	public synchronized Animation getAnimation() {
		return animation;
	}

	@Override
	public synchronized String getStatusText() {
		return statusText;
	}

	@Override
	public void setVersion(float version) {
		// Formats with the default locale to one decimal, so 1.25f gives "1.3", or "1,3" where the
		// comma is the separator; until the first call the version reads "-".
		this.version = String.format("%.1f", version);
		synchronized (listeners) {
			for (ConnectionStatusListener listener : listeners) {
				listener.onValueChanged();
			}
		}
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void clearStorageError() {
		storageErrorPending = false;
	}

	@Override
	public boolean hasStorageError() {
		return storageErrorPending;
	}

	@Override
	public boolean isEnabled() {
		return !disabled;
	}

	@Override
	public void setStorageUnavailable(boolean storageUnavailable) {

		// Example: calls with true, true, false, true show two toasts and leave
		// storageErrorPending set.
		if (storageUnavailable) {
			if (!this.storageUnavailable) {
				Toast.makeText(ElleRenApplication.getAppContext(), ElleRenApplication.getAppContext().getString(R.string.toast_ext_storage_unavailable), Toast.LENGTH_LONG).show();
			}
			storageErrorPending = true;
		}

		this.storageUnavailable = storageUnavailable;
		notifyListeners();
	}

	/**
	 * Loads a fresh drawable from assets/svg_icons on every call; width and height both come from
	 * the action-bar icon height dimension, so the icon is square.
	 */
	private static Drawable loadIcon(String name) {

		AssetManager assetManager = ElleRenApplication.getAppContext().getAssets();
		int size = ElleRenApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.actionbar_drawable_icon_height);
		com.trevorpage.tpsvg.d svg = null;
		try {
			svg = new com.trevorpage.tpsvg.d(ElleRenApplication.getAppContext(), assetManager.open("svg_icons/" + name));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new com.trevorpage.tpsvg.b_2(svg, size, size);
	}

	@Override
	public int getReconnectCount() {
		return reconnectCount;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean isIdle() {
		return idle;
	}

	@Override
	public void setBlocked(boolean blocked) {
		// Listeners are notified even when the flag keeps its value.
		this.blocked = blocked;
		notifyListeners();
	}

	@Override
	public void refresh() {
		// Re-sends the current state to every listener without changing it.
		notifyListeners();
	}

	@Override
	public boolean isBlocked() {
		return blocked;
	}
}
