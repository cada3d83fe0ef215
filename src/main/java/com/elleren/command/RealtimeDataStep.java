package com.elleren.command;

import com.elleren.command.step.CommandStep;
import com.elleren.comms.config.CommsTransport;
import com.elleren.ecu.EcuSession;

final class RealtimeDataStep extends CommandStep {
  final RealtimeDataCommand command;

  RealtimeDataStep(RealtimeDataCommand command, EcuSession connection) {
    super(connection);
    this.command = command;
    // The request is built once here and reused for every send.
    command.request =
        connection.getLogger().format(null, connection.getBufferSize(), null, 0, connection);
    command.interval = connection.getBufferSize();
  }

  @Override
  public final byte[] buildCommand() {
    return command.request;
  }

  @Override
  public final void handleResponse(byte[] response) {
    connection.stageIncomingData(response);
    // The post-increment triggers exactly one logging reset, on the 51st response across all
    // instances; later counts never equal 50 again.
    if ((RealtimeDataCommand.sentCount++) == 50)
      CommsTransport.resetLogging();
  }
}
