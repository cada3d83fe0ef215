package com.elleren.definition.parser;

import com.elleren.definition.TokenList;

/**
 * Token types are 1 for string or identifier, 3 brace, 4 preprocessor, 7 number, 8 section and 9
 * label.
 */
public final class IniParser extends BaseParser {

	@Override
	public final TokenList parse(final String line) {
		tokens.clear();

		final int trimmedLength = line.length();

		for (int index = 0; index < line.length(); index++) {
			char s = line.charAt(index);

			// Skip white space
			if (Character.isWhitespace(s)) {
				continue;
			}

			// Comment: skip rest of line
			else if (s == ';') {
				// Semicolons inside quotes or braces never reach here, because those branches
				// consume their text.
				break;
			}

			// Preprocessor symbol: create a token from '#' and the following word
			else if (s == '#') {
				// Spaces after '#' are dropped, so "# if" yields "#if". The character right after
				// the word is skipped as well.
				int pos = index;
				while (++pos < trimmedLength
						&& Character.isWhitespace(line.charAt(pos))) {
				}
				while (pos < trimmedLength
						&& Character.isLetterOrDigit(line.charAt(pos))) {
					pos++;
				}
				addToken(4, // preprocessor directive token
						line.substring(index, pos).replace(" ", ""));
				index = pos; // this will get ++ before exiting loop
			}

			// Section, dialog, menu, etc indicator
			else if (s == '[') {
				int pos = index + 1;
				int section_type;
				// An identifier after '[' gives a section token without brackets; otherwise a
				// label token keeps them. Without a closing ']', no token is added.
				if ((pos < trimmedLength)
						&& // premature eoln
						Character.isJavaIdentifierStart(line.charAt(pos))) { // first
																				// char
																				// is
																				// identifier
					section_type = 8; // section token
				} else {
					section_type = 9; // label token
				}
				while ((pos < trimmedLength) && // premature eoln
						(line.charAt(pos++) != ']')) {
				}
				if (line.charAt(pos - 1) == ']') { // got closing ']' before eol
					if (section_type == 8) {
						addToken(section_type, line.substring(index + 1,
								pos - 1));
					} else { // keep []
						addToken(section_type, line.substring(index, pos));
					}
				}
				index = pos; // this will get ++ before exiting loop, skipping the character after ']'
			}

			// Brace enclosed text
			else if (s == '{') {
				int pos = index + 1;
				while ((pos < trimmedLength) && // premature eoln
						(line.charAt(pos++) != '}')) {
				}
				// The token keeps its braces. With no closing '}', it runs to the end of the line.
				addToken(3, line.substring(index, pos)); // brace token
				index = pos; // this will get ++ before exiting loop, skipping the character after '}'
			}

			// String
			if (s == '"') {
				int pos = index + 1;
				while (pos < trimmedLength // premature eoln
						&& line.charAt(pos++) != '"') {
				}
				// we ignore a lone quote at the end of the line
				if ((pos - index) >= 2) {
					addToken(1, // string token
							line.substring(index + 1, pos - 1));
				}
				index = pos - 1; // this will get ++ before exiting loop
			}

			// Identifier
			else if (Character.isJavaIdentifierStart(s)) {
				int pos = index;
				while (pos < trimmedLength) {
					s = line.charAt(pos);
					// Dots and brackets stay inside the word, so "a.b[0]" becomes one token.
					if (Character.isJavaIdentifierPart(s) || (s == '.')
							|| (s == '[') || (s == ']')) {
						pos++;
					} else {
						break;
					}
				}
				addToken(1, // string token
						line.substring(index, pos).trim());
				index = pos - 1; // this will get ++ before exiting loop
			}

			// Number
			else if (Character.isDigit(s) || (s == '-') || (s == '+')
					|| (s == '.')) {

				// Get first part of number
				int pos = index;
				while (pos < (trimmedLength - 1)
						&& (Character.isDigit(s) || (s == '-') || (s == '+') || (s == '.'))) {
					s = line.charAt(++pos);
				}

				// Do not include trailing characters like 'V', 'mS', '%', etc
				while ((pos < trimmedLength) && (pos > index)) {
					if(Character.isDigit(line.charAt(pos))) {
					    break;
					}
					pos--;
				}
				
				if ((pos < trimmedLength)
						&& Character.isDigit(line.charAt(pos))) {
					pos++;
				}

				// Convert String to number
				final String numberString = line.substring(index, pos);
				// A lone sign or dot gives empty text, and no token is added.
				if (!numberString.equals("")) {
					float number = 0f;

					try {
						number = Float.parseFloat(numberString);
					} catch (final NumberFormatException e) {
					}
					// Unparseable text such as "1-2" is still added, with value 0.
					addToken(number, numberString);
					index = pos - 1; // this will get ++ before exiting loop
				}
			}
		}

		return tokens;
	}
}
