/*
 * Command with no listener for one data field: a CRC check of the field's page, then a
 * ReadPageCommand step given the field and the value. The value is logged as the index being
 * written.
 */
package com.elleren.command;

import com.elleren.operation.command.CrcCheckCommand;
import com.elleren.operation.command.ReadPageCommand;
import com.elleren.ecu.EcuSession;
import com.elleren.h.model.DataField;
import com.elleren.log.DebugLog;

public class WriteConstantCommand extends Command {
  private static final String tag = WriteConstantCommand.class.getName();

  public WriteConstantCommand(EcuSession controller, DataField item, int value) {
    super(null, controller);
    DebugLog.getInstance().logDebug(
        "Writing constant: " + item.getName() + " index: " + value + " to controller: "
            + controller.getEcuName());
    addStep(new CrcCheckCommand(controller, item.getPage()));
    addStep(new ReadPageCommand(controller, item, value));
  }
}
