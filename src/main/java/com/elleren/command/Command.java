/*
 * Base for ECU requests built from ordered CommandSteps and run as a small state machine. A caller
 * calls start, then repeatedly gets a packet from readResponse, hands the reply to onResponse and
 * calls advance until it returns false. getStepDelay gives the current step's timeout. A step with
 * more chunks stays current, while a missing reply restarts the whole sequence and counts one
 * attempt. The listener, if any, hears success or failure on the main thread.
 */
package com.elleren.command;

import android.os.Handler;
import android.os.Looper;

import com.elleren.command.step.CommandStep;
import com.elleren.ecu.EcuSession;
import com.elleren.packet.Packet;
import com.elleren.packet.PacketFactory;
import com.elleren.packet.PacketRequest;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
  private int stepIndex;
  protected int attempts;
  protected boolean retrying;
  private List<CommandStep> steps = new ArrayList<CommandStep>();
  protected CommandListener listener;
  protected EcuSession controller;
  /**
   * Bound to the main looper, so listener callbacks run on the UI thread whatever thread drives
   * the command.
   */
  private Handler handler;

  public Command(CommandListener listener, EcuSession controller) {
    this.listener = listener;
    this.controller = controller;
    handler = new Handler(Looper.getMainLooper());
  }

  protected final void addStep(CommandStep step) {
    steps.add(step);
  }

  public final void start() {
    stepIndex = 0;
    attempts = 0;
    retrying = false;
    // Only the first step is reset here; later steps are reset by advance as each one is reached.
    // An empty step list throws.
    steps.get(0).reset();
  }

  public final Packet readResponse() {
    byte[] commandBytes = steps.get(stepIndex).buildCommand();
    return commandBytes == null ? null : PacketFactory.create(commandBytes, getProtocol());
  }

  public final int getStepDelay() {
    return steps.get(stepIndex).timeout();
  }

  public final boolean isDone() {
    return attempts >= getRetryLimit();
  }

  public final boolean advance() {
    if (!retrying) {
      if (!steps.get(stepIndex).hasMoreChunks()) {
        stepIndex++;
        if (stepIndex == steps.size()) {
          // The index wraps back to 0, so the same command can be run again from the start.
          stepIndex = 0;
          if (listener != null) {
            handler.post(new SuccessNotifier(this));
          }
          return false;
        } else {
          steps.get(stepIndex).reset();
          return true;
        }
      } else
        return true;
    } else {
      // A retry restarts from the first step. With the default limit of 10, the tenth retry posts
      // the failure and returns false.
      retrying = false;
      stepIndex = 0;
      steps.get(stepIndex).reset();
      attempts++;
      if (attempts == getRetryLimit()) {
        if (listener != null) {
          handler.post(new FailureNotifier(this));
        }
        return false;
      } else
        return true;
    }
  }

  protected int getRetryLimit() {
    return 10;
  }

  public PacketRequest getProtocol() {
    return PacketRequest.createDta();
  }

  public final void onResponse(Packet packet) {
    if (packet.getPayload() != null) {
      byte[] response = packet.getPayload();
      steps.get(stepIndex).handleResponse(response);
    } else {
      // No reply frame was found: the command is sent again from its first step.
      retrying = true;
    }
    // Any reply, even one without a payload, marks the session as initialized.
    if (controller != null) {
      controller.setInitialized();
    }
  }
}
