/*
 * Holds one problem found while parsing an ini file: its severity, file, source line, line number,
 * field and message. The values sit in private fields with no setters, so they are fixed at
 * construction.
 */
package com.elleren.definition;

/**
 * Object which represents a problem encountered while parsing an ini file
 * 
 * 
 */
public final class ParseProblem {
	
	private Severity severity;
	private String fileName;
	private String line;
	private int lineNo;
	private String field;
	private String errorMessage;
	
	/**
	 * Construct an object which represents a parse problem
	 */
	public ParseProblem(final Severity severity, final String fileName,
			final String line, final int lineNo, final String field,
			final String errorMessage) {
		super();
		this.severity = severity;
		this.fileName = fileName;
		// The source line is stored trimmed, so a null line throws NullPointerException here.
		this.line = line.trim();
		this.lineNo = lineNo;
		this.field = field;
		this.errorMessage = errorMessage;
	}


	public final int getLineNo() {
		return this.lineNo;
	}
	public final String getField() {
		return this.field;
	}
	
	public final String getErrorMessage() {
		return this.errorMessage;
	}

	@Override
	public final String toString() {
		// Severity, file name and line text have no getters, so this method is the only way they
		// are exposed. The stored line text comes last.
		return "ParseProblem [mFileName=" + this.fileName + ", mLineNo=" + this.lineNo
				+ ", mSeverity=" + this.severity + ", mField=" + this.field
				+ ", mErrorMessage=" + this.errorMessage + ", mLine=" + this.line
				+ "]";
	}
}
