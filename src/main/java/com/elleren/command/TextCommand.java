/*
 * Command with no listener that sends one text command, formatted by a CommandFormat step against
 * the session.
 */
package com.elleren.command;

import com.elleren.ecu.EcuSession;

public class TextCommand extends Command {
  final String commandText;
  static final String tag = TextCommand.class.getName();

  public TextCommand(EcuSession connection, String commandText) {
    super(null, connection);
    this.commandText = commandText;
    addStep(new TextCommandStep(this, connection));
  }
}
