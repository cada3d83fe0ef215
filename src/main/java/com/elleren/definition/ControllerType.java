/*
 * Enumerates controller kinds: UNKNOWN, plus MS1, MS2 and MS3.
 */
package com.elleren.definition;

public enum ControllerType {
	UNKNOWN, MS1, MS2, MS3
}
