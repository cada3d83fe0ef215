/*
 * Runnable posted to the main looper to deliver a command's success to its listener.
 */
package com.elleren.command;

final class SuccessNotifier implements Runnable {
  final Command command;

  SuccessNotifier(Command command) {
    this.command = command;
  }

  @Override
  public final void run() {
    command.listener.onSuccess();
  }
}
