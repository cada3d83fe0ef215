/*
 * Checked exception whose only state is a message string, returned by getErrorMessage.
 */
package com.elleren.error;

public final class MessageException extends AppException {
	
	private String message;

	public MessageException(String message) {
		this.message = message;
	}

    public final String getErrorMessage() {
        return message;
    }
}
