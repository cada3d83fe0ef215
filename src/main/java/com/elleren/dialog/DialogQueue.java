package com.elleren.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.elleren.ElleRenApplication;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Manager for pending dialogs.
 * 
 */
public enum DialogQueue {
	/**
	 * Singleton (enum) reference.
	 */
	INSTANCE;

	/**
	 * Dialogs wait here until a registered activity's receiver pulls them. The concurrent queue
	 * lets enqueue run on any thread.
	 */
	private Queue<QueuedDialogFragment> pending;
	/**
	 * One-shot flag. The next dialog shown uses it and clears it, whether or not that dialog asks
	 * for the back stack itself.
	 */
	private boolean backStackPending;

	/**
	 * Queue a dialog.
	 * 
	 * @param dialog
	 *            Dialog fragment.
	 */
	public static void enqueue(final QueuedDialogFragment dialog) {
		INSTANCE.pending.add(dialog);
		// Every activity registered through registerReceiver gets this broadcast. Each delivery
		// shows at most one dialog.
		ElleRenApplication.sendBroadcastAction("com.elleren.BROADCAST_DIALOG_PENDING");
	}
	
	/**
	 * Request that the next dialog be added to the main fragment back stack.
	 */
	public static void requestBackStack() {
		INSTANCE.backStackPending = true;
	}
	
	/**
	 * Clear the main fragment back stack.
	 * @param manager Fragment manager for the main activity.
	 */
	public static void clearBackStack(FragmentManager manager) {
		// A null name with INCLUSIVE pops every entry on the back stack.
		manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	// Singleton pattern
	private DialogQueue() {
		pending = new ConcurrentLinkedQueue<QueuedDialogFragment>();
	}

	/**
	 * Show the next dialog, if available.
	 * 
	 * @param activity
	 *            Current activity (must be a SherlockFragmentActivity).
	 */
	public final void showNext(final Activity activity) {
		// Other activity types leave the queue untouched, so the dialog stays pending.
		if (activity instanceof SherlockFragmentActivity) {
			QueuedDialogFragment dialog = pending.poll();
			if (dialog != null) {
				FragmentTransaction tx = ((SherlockFragmentActivity) activity).getSupportFragmentManager()
						.beginTransaction();
				if (dialog.shouldAddToBackStack() || backStackPending) {
					tx.addToBackStack(null);
				}
				// Cleared only once a dialog was polled. A request made while the queue is empty
				// carries over to the next dialog.
				backStackPending = false;
				// Every queued dialog is added under the same tag, "fragment".
				tx.add(dialog, "fragment");
				tx.commit();
			}
		}
	}

	/**
	 * Register a new dialog receiver.
	 * 
	 * @param activity
	 *            Current activity.
	 * @return Receiver for dialog notifications. It must be unregistered with unregisterReceiver().
	 */
	public static BroadcastReceiver registerReceiver(final Activity activity) {
		DialogReceiver receiver = new DialogReceiver(activity);
		// The action must match the one broadcast by enqueue.
		activity.registerReceiver(receiver, new IntentFilter("com.elleren.BROADCAST_DIALOG_PENDING"));
		return receiver;
	}
	
	/**
	 * Unregister a dialog receiver.
	 * 
	 * @param activity
	 *            Current activity.
	 * @param receiver Dialog receiver to unregister.
	 */
	public static void unregisterReceiver(final Activity activity, final BroadcastReceiver receiver) {
		activity.unregisterReceiver(receiver);
	}
}
