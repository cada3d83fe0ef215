/*
 * Step that sends the command's prebuilt write request. On any reply it sets the main ECU
 * definition's display name to the reply, decoded with the platform default charset.
 */
package com.elleren.command;

import com.elleren.ElleRenApplication;
import com.elleren.command.step.CommandStep;
import com.elleren.ecu.EcuSession;

final class WriteMemoryStep extends CommandStep {
  final WriteMemoryCommand command;

  WriteMemoryStep(WriteMemoryCommand command, EcuSession connection) {
    super(connection);
    this.command = command;
  }

  @Override
  public final byte[] buildCommand() {
    return command.request;
  }

  @Override
  public final void handleResponse(byte[] response) {
    ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition().setDisplayName(new String(response));
  }
}
