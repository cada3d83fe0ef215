/*
 * Callbacks that a Command posts to the main thread when it succeeds or fails.
 */
package com.elleren.command;

public interface CommandListener {
  void onSuccess();

  void onFailure();
}
