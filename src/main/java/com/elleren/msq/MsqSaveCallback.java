/*
 * Marker type with no methods, implemented by the service that it passes to MsqWriter.
 */
package com.elleren.msq;

public interface MsqSaveCallback {
}
