/*
 * Splits expression text into tokens one at a time with a single alternation regex. nextToken with
 * a string starts a new scan and with null continues it; the result is stored in tokenType and,
 * depending on type, in intValue, doubleValue, stringValue, identifier or functionIndex, which the
 * builder reads before asking for the next token.
 */
package com.elleren.expression;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Simple lexical analyser, emits tokens on request based on the expression
 * text. Will skip whitespace, and will comprehend int and float numbers, String
 * constants and identifiers.
 * A token is the number of the matching group in the pattern, except for
 * 31 (float), 32 (int), 33 (end), 34 (nothing matched), 35 (function call)
 * and 36 (variable).
 */
public final class Tokeniser {

	private Pattern tokenPattern;
	private Matcher matcher;
    private double doubleValue = 0;
    private int intValue = 0;
    public int functionIndex = -1;
    public int tokenType = -1;
    public String stringValue = null;
    public String identifier ;

    public double getDoubleValue() {
        return doubleValue;
    }
    
    public int getIntValue() {
        return intValue;
    }

	public Tokeniser() {
		// Alternatives are tried in order at each position, so || precedes |, >= precedes >, ==
		// precedes = and != precedes !, making two-character operators win; group 15 accepts
		// either a slash or a backslash as divide.
		tokenPattern = Pattern
				.compile("(\\s+)|(0[bBxX][0-9a-fA-F]+)|([0-9]*[\\.]?[0-9]+)|(\".+?\")|([a-zA-Z_][a-zA-Z_\\d\\[\\]]*)|(\\()|(\\))|(\\|\\|)|(\\|)|(&&)|(&)|(\\+)|(-)|(\\*)|([\\\\/])|(\\?)|(:)|(>=)|(<=)|(>)|(<)|(==)|(=)|(!=)|(!)|(~)|(,)");
	}

	final int nextToken(String nextExpression) {
		if (null != nextExpression) {
			matcher = tokenPattern.matcher(nextExpression);
		}
		if (null==matcher) {
			return tokenType = 33;
		}
		// find scans forward, so characters matching no group are passed over rather than
		// reported.
		if (matcher.find()) {
			int groupCount = matcher.groupCount();
			for (int i = 1; i <= groupCount; i++) {
				if (matcher.start(i) == -1) {
					continue;
				}
				switch (i) {
				case 1:
					// Whitespace yields no token; the recursion returns the next real one.
					return nextToken(null); // for seemless looping through
											// tokens
				case 2:
				    try {
                        char firstLetter = matcher.group(i).charAt(1);
					
					switch (firstLetter) {
					case 'x':
					case 'X':
                        // Hex number
                        intValue = Integer.parseInt(matcher.group(i).substring(2),16);
                        break;
					case 'b':
					case 'B':
						// Binary number
	                    intValue = Integer.parseInt(matcher.group(i).substring(2),2);	
					    break;
					default:
						intValue = 0;
                        Log
                                .e("TokeniserLexical",
                                        "Can't parse binary or hex value: "
                                                + matcher.group(i));
					}
                    }
                    catch (NumberFormatException e)
                    {
                        Log
                                .e("TokeniserLexical",
                                        "Can't parse binary or hex value: "
                                                + matcher.group(i));
                        
                    }
					return tokenType = 32;
				case 3:
					try {
						// Integers are tried first, so 1.5 or 3000000000 fail here and become
						// float tokens.
						intValue = Integer.parseInt(matcher.group(i));
						return tokenType = 32;
					} catch (NumberFormatException ignored) {
					}
					try {
						doubleValue = Double.parseDouble(matcher.group(i));
						return tokenType = 31;
					} catch (NumberFormatException ignored) {
					}
					Log.e("TokeniserLexical", "Number not parsed to int or float");

					return tokenType = i;
				case 4:
					// Only the surrounding quotes are removed; escapes are not processed.
					stringValue = matcher.group(i).substring(1,matcher.group(i).length()-1);
					return tokenType = 4;
				case 5:
					// Identifiers may include digits and brackets, e.g. map[2][3] is one token; a
					// name registered in FunctionTable becomes a function call, so a variable
					// can't share a built-in's name.
					if (FunctionTable.findFunction(matcher.group(i)) != -1) {
						functionIndex = FunctionTable
								.findFunction(matcher.group(i));
						return tokenType = 35;
					} else {
						identifier = matcher.group(i);
						return tokenType = 36;
					}
				default:
					return tokenType = i;
				}

			}
			// no group matched
			return tokenType = 34;
		} else {
			return tokenType = 33;
		}
	}
}
