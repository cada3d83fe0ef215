/*
 * Step that parses the owner's text into a CommandFormat on each send and formats it against the
 * session. Replies are ignored.
 */
package com.elleren.command;

import android.util.Log;

import com.elleren.command.step.CommandStep;
import com.elleren.command2.CommandFormat;
import com.elleren.ecu.EcuSession;
import com.elleren.util.ParseUtils;

final class TextCommandStep extends CommandStep {
  final TextCommand parent;

  TextCommandStep(TextCommand parent, EcuSession connection) {
    super(connection);
    this.parent = parent;
  }

  @Override
  public final byte[] buildCommand() {
    CommandFormat cf = new CommandFormat();
    // Every literal \$tsCanId in the text is replaced with the escape \x00 before parsing.
    cf.parse(parent.commandText.replace("\\$tsCanId", "\\x00"));
    byte[] command = cf.format(null, 0, null, 0, connection);
    Log.d(TextCommand.tag, "-> " + ParseUtils.bytesToHex(command));
    return command;
  }

  @Override
  public final void handleResponse(byte[] response) {
  }
}
