/*
 * Success and failure hooks for a project operation's outcome.
 */
package com.elleren.project;

public interface ProjectCallback {
	void onSuccess();
	void onFailure();
}
