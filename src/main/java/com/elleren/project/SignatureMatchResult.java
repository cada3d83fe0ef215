/*
 * Outcome of the latest signature lookup, kept in ProjectManager.matchResult.
 */
package com.elleren.project;

public enum SignatureMatchResult {
	NO_MATCH_ATTEMPTED,
	NO_ERROR,
	NO_DATA,
	NULL_DATA,
	REFLECTED_DATA,
	UNKNOWN_SIG,
	INTERNAL_ERROR
}
