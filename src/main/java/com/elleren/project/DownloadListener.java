/*
 * Three outcomes a definition download reports: ready, unavailable and error.
 */
package com.elleren.project;

interface DownloadListener {
    void onDefinitionReady();
	void onDefinitionUnavailable();
	void onDefinitionError();
}
