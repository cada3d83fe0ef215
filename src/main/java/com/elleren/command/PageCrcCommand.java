/*
 * Single-step command that compares a page CRC read from the ECU with the local copy. isCrcMatched
 * gives the result of the latest pass.
 */
package com.elleren.command;

import com.elleren.ecu.EcuSession;

public class PageCrcCommand extends Command {
  boolean crcMatched = false;
  int page;
  static final String tag = PageCrcCommand.class.getName();

  public PageCrcCommand(CommandListener listener, EcuSession connection, int page) {
    super(listener, connection);
    this.page = page;
    addStep(new PageCrcStep(this, connection));
  }

  public final boolean isCrcMatched() {
    return crcMatched;
  }
}
