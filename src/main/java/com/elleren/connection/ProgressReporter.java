/*
 * ConnectionState.publish calls exactly one state setter for each state; setReconnecting receives
 * the shared reconnect try count.
 */
package com.elleren.connection;

/**
 * Receives the connection's progress for display: one setter per connection state, and the poll
 * rate. The application's data container implements it.
 */
public interface ProgressReporter {
	void setDisconnected();

	void setConnecting();

	void setReadingSignature();

	void setInitialisingProject();

	void setReadingVersion();

	void setConnected();

	void setReconnecting(int currentTry);

	void setVersion(float version);
}
