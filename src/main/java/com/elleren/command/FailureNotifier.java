/*
 * Runnable posted to the main looper to deliver a command's failure to its listener.
 */
package com.elleren.command;

final class FailureNotifier implements Runnable {
  final Command command;

  FailureNotifier(Command command) {
    this.command = command;
  }

  @Override
  public final void run() {
    command.listener.onFailure();
  }
}
