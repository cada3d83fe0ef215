package com.elleren.definition;

/**
 * Severity of an error
 * 
 */
public enum Severity {
	/**
	 * Declared from most to least severe.
	 */
	FATAL, ERROR, WARNING
}
