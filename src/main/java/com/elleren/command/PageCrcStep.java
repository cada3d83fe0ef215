/*
 * Step that sends the session's CRC request for one page and checks the reply against a CRC32 of
 * the session's page data. It sets the owning command's crcMatched flag only on an exact match.
 */
package com.elleren.command;

import android.util.Log;

import com.elleren.command.step.CommandStep;
import com.elleren.command2.CommandDispatcher;
import com.elleren.ecu.EcuSession;
import com.elleren.log.DebugLog;
import com.elleren.util.ParseUtils;

import java.util.zip.CRC32;
import java.util.zip.Checksum;

final class PageCrcStep extends CommandStep {
  final PageCrcCommand command;

  PageCrcStep(PageCrcCommand command, EcuSession connection) {
    super(connection);
    this.command = command;
  }

  @Override
  public final byte[] buildCommand() {
    byte[] commandBytes = CommandDispatcher.readTail(connection, command.page);
    Log.d(PageCrcCommand.tag, "page crc command -> " + ParseUtils.bytesToHex(commandBytes));
    return commandBytes;
  }

  @Override
  public final void handleResponse(byte[] response) {
    Log.d(PageCrcCommand.tag, " response to CRC command: " + ParseUtils.bytesToHex(response));
    Checksum checksum = new CRC32();
    // CRC32 runs over the local copy of the page as long as the ECU's page (the backup's length):
    // the last page's copy carries the app's own table after it.
    checksum.update(connection.getPageData()[command.page], 0, connection.getPageBackup()[command.page].length);
    // The first four reply bytes form a big-endian unsigned value, so 0x12 0x34 0x56 0x78 gives
    // 0x12345678. Masking with 0xff stops bytes above 0x7f from sign-extending, and a reply
    // shorter than four bytes throws.
    long read =
        ((long) response[0] & 0xff) << 24 | ((long) response[1] & 0xff) << 16
            | ((long) response[2] & 0xff) << 8 | ((long) response[3] & 0xff);

    if (checksum.getValue() == read) {
      DebugLog.getInstance().logDebug("CRC match! page " + command.page + "  " + read);
      command.crcMatched = true;
    } else
      DebugLog.getInstance().logDebug(
          "CRC mismatch page " + command.page + " read " + read + " have " + checksum.getValue());

  }

  @Override
  public final void reset() {
    // The flag is cleared whenever the step restarts, so it only reflects a match seen in the
    // current pass.
    command.crcMatched = false;
  }
}
