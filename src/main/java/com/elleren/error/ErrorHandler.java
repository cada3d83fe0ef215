/*
 * Single shared handler that turns a MessageException into an ErrorEvent on the event bus and also
 * queues an error dialog showing its message.
 */
package com.elleren.error;

import com.elleren.dialog.DialogQueue;
import com.elleren.event.ErrorEvent;
import com.elleren.event.EventBus;
import com.elleren.project.dialogs.ErrorMessageDialog;

public enum ErrorHandler {

    INSTANCE;

    public final void handle(final AppException e) {

        // Any other AppException subtype matches nothing here and is silently ignored.
        if (e instanceof MessageException) {
            MessageException messageException = (MessageException) e;
            EventBus.INSTANCE.post(new ErrorEvent(this, messageException));
            DialogQueue.enqueue(ErrorMessageDialog.newInstance(messageException.getErrorMessage()));
        }
    }
}
