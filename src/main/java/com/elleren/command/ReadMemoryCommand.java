/*
 * Builds a 7-byte 'r' request for a page, offset and length, and exposes the raw reply payload
 * through getResponse.
 */
package com.elleren.command;

import com.elleren.ecu.EcuSession;

public final class ReadMemoryCommand extends Command {
  byte[] request;
  /**
   * The payload of the last reply, set by ReadMemoryStep.
   */
  byte[] response;
  private int length;

  public ReadMemoryCommand(CommandListener listener, EcuSession connection, int page, int offset, int length) {
    super(listener, connection);
    request = new byte[7];
    request[0] = 'r'; // command
    request[2] = (byte) page;
    // Offset and length are split high byte then low byte, so offset 300 gives 1 and 44. Values
    // above 65535 lose their high bits, and byte 1 stays 0.
    request[3] = (byte) (offset / 256);
    request[4] = (byte) (offset % 256);
    request[5] = (byte) (length / 256);
    request[6] = (byte) (length % 256);
    this.length = length;
    addStep(new ReadMemoryStep(this, connection));
  }

  public final byte[] getResponse() {
    return response;
  }
}
