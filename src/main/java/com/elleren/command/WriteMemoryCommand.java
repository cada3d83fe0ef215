/*
 * Builds a 'w' request: a 7-byte header holding command id 0x11, the address and the content
 * length, followed by the contents.
 */
package com.elleren.command;

import com.elleren.ecu.EcuSession;
import com.elleren.util.ParseUtils;

public final class WriteMemoryCommand extends Command {
  byte[] request;
  private int address;
  private int commandId = 0x11;

  public WriteMemoryCommand(CommandListener listener, EcuSession connection, int address, byte[] contents) {
    super(listener, connection);
    this.address = address;
    request = new byte[7];
    request[0] = 'w'; // command
    request[2] = (byte) commandId;
    // Address and length are split high byte then low byte, so 300 gives 1 and 44. Values above
    // 65535 lose their high bits.
    request[3] = (byte) (address / 256);
    request[4] = (byte) (address % 256);
    request[5] = (byte) (contents.length / 256);
    request[6] = (byte) (contents.length % 256);

    request = ParseUtils.concat(request, contents);

    addStep(new WriteMemoryStep(this, connection));
  }
}
