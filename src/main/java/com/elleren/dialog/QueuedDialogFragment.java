package com.elleren.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Abstract dialog fragment for its participation in the DialogQueue subsystem.
 * 
 */
public abstract class QueuedDialogFragment extends DialogFragment {

	/**
	 * Indicate whether the dialog should be added to the fragment back stack.
	 * 
	 * @return True if the dialog should be backstacked. Must be overridden to
	 *         return true when appropriate.
	 */
	public boolean shouldAddToBackStack() {
		// With this default, the dialog goes on the back stack only if
		// DialogQueue.requestBackStack was called before it is shown.
		return false;
	}
}
