/*
 * Step that sends the owning command's prebuilt request and stores the reply on that command. It
 * also sets the main ECU definition's display name to the reply, decoded with the platform default
 * charset.
 */
package com.elleren.command;

import com.elleren.ElleRenApplication;
import com.elleren.command.step.CommandStep;
import com.elleren.ecu.EcuSession;

final class ReadMemoryStep extends CommandStep {
  final ReadMemoryCommand command;

  ReadMemoryStep(ReadMemoryCommand command, EcuSession connection) {
    super(connection);
    this.command = command;
  }

  @Override
  public final byte[] buildCommand() {
    return command.request;
  }

  @Override
  public final void handleResponse(byte[] response) {
    command.response = response;
    ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition().setDisplayName(new String(response));
  }
}
