/*
 * Stand-in for the Dropbox Sync API (com.dropbox.sync.android), a sign-in service and file server
 * that cannot be had here. Linking an account succeeds at once, and the account's files live in a
 * local folder: the one the system property "dropbox.standin.dir" names, else "dropbox" in the
 * app's files folder. Only the members the app calls are here.
 */
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Keeps the app's link to an account. The link is stored, so it lasts until unlink().
 */
public final class DbxAccountManager {

	private static final String PREFS_NAME = "dropbox_standin";
	private static final String KEY_LINKED = "linked";
	private static DbxAccountManager instance;

	private final Context context;
	private DbxAccount account;

	private DbxAccountManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * appKey and appSecret are ignored here, while the Sync API uses them to identify the app to
	 * Dropbox.
	 */
	public static synchronized DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
		if (instance == null) {
			instance = new DbxAccountManager(context);
		}
		return instance;
	}

	public synchronized boolean hasLinkedAccount() {
		return prefs().getBoolean(KEY_LINKED, false);
	}

	/**
	 * The linked account, or null when there is none.
	 */
	public synchronized DbxAccount getLinkedAccount() {
		if (!hasLinkedAccount()) {
			return null;
		}
		if (account == null) {
			String dir = System.getProperty("dropbox.standin.dir");
			account = new DbxAccount(dir != null ? new File(dir) : new File(context.getFilesDir(), "dropbox"));
		}
		return account;
	}

	/**
	 * Opens the sign-in screen, DbxAuthActivity, which the app's manifest must declare; the activity
	 * gets its answer for requestCode, and only Activity.RESULT_OK links the account.
	 */
	public synchronized void startLink(Activity activity, int requestCode) {
		// The answer comes at once without any sign-in here, whereas the Sync API's startLink
		// shows Dropbox's sign-in and waits for the user.
		activity.startActivityForResult(new Intent(activity, DbxAuthActivity.class), requestCode);
	}

	synchronized void link() {
		prefs().edit().putBoolean(KEY_LINKED, true).commit();
	}

	public synchronized void unlink() {
		prefs().edit().putBoolean(KEY_LINKED, false).commit();
		if (account != null) {
			account.linked = false;
			account = null;
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
