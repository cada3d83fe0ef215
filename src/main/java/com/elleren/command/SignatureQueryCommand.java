/*
 * Queries the ECU signature without a session, sending "Q" and then "S" in the old packet format
 * with 4 retries allowed. getSignature returns the reply, or "DTA" if no reply was accepted.
 */
package com.elleren.command;

import com.elleren.packet.PacketRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SignatureQueryCommand extends Command {
  boolean queryDone = false;
  /**
   * The ECU's reply to the signature query, set by SignatureQueryStep.
   */
  volatile String signaturePrefix = "DTA";
  /**
   * Order matters, because the step walks this list through signatureIterator and starts over when
   * it runs out.
   */
  List<String> signatureQueries = new ArrayList<String>();
  Iterator<String> signatureIterator;

  public SignatureQueryCommand(CommandListener listener) {
    super(listener, null);
    signatureQueries.add("Q");
    signatureQueries.add("S");
    addStep(new SignatureQueryStep(this));
  }

  @Override
  protected final int getRetryLimit() {
    return 4;
  }

  public final String getSignature() {
    return signaturePrefix;
  }

  @Override
  public final PacketRequest getProtocol() {
    return PacketRequest.createOld();
  }
}
