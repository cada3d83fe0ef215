/*
 * Command step that reads length bytes for a DataField through CommandDispatcher.readParameter.
 * The field named page holds that DataField, and the response is discarded.
 */
package com.elleren.operation.command;

import com.elleren.command.step.CommandStep;
import com.elleren.command2.CommandDispatcher;
import com.elleren.ecu.EcuSession;
import com.elleren.h.model.DataField;

public class ReadPageCommand extends CommandStep {
    private DataField page;
    private int length;

    // log
    private static final String tag = ReadPageCommand.class.getName();

    public ReadPageCommand(EcuSession connection, DataField page, int length) {
        super(connection);
        this.page = page;
        this.length = length;
    }

    @Override
    public final byte[] buildCommand() {
        return CommandDispatcher.readParameter(connection, page, length);
    }

    @Override
    public final void handleResponse(byte[] response) {
    }
}
