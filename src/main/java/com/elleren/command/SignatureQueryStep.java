/*
 * Step that sends the owner's query strings one per send and takes the first reply that is not
 * empty as the signature. An empty reply flags a retry instead.
 */
package com.elleren.command;

import com.elleren.command.step.CommandStep;
import com.elleren.log.DebugLog;
import com.elleren.util.ParseUtils;

final class SignatureQueryStep extends CommandStep {
  final SignatureQueryCommand owner;

  SignatureQueryStep(SignatureQueryCommand owner) {
    super(null);
    this.owner = owner;
  }

  @Override
  public final byte[] buildCommand() {
    // A fresh iterator is made on the first send or after the last query, so sends cycle Q, S, Q,
    // S across retries.
    if (owner.signatureIterator == null || !owner.signatureIterator.hasNext())
      owner.signatureIterator = owner.signatureQueries.iterator();
    String query = owner.signatureIterator.next();
    DebugLog.getInstance().logDebug("Sending signature query command: " + query);

    return query.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);

  }

  @Override
  public final boolean hasMoreChunks() {
    // The step stays current only while no signature has been accepted and queries remain in the
    // current cycle.
    return (!owner.queryDone) && (owner.signatureIterator.hasNext());
  }

  @Override
  public final void handleResponse(byte[] response) {
    DebugLog.getInstance().logDebug("Signature bytes: " + ParseUtils.bytesToHex(response));
    String signature = ParseUtils.stripNulls(new String(response, java.nio.charset.StandardCharsets.ISO_8859_1)).trim();
    // A reply of NUL padding alone is the link's empty read buffer, no answer: the query is sent
    // again. Any other response ends the query sequence.
    if (signature.length() == 0) {
      owner.retrying = true;
      return;
    }
    owner.signaturePrefix = signature;
    owner.queryDone = true;
  }
}
