package com.elleren.definition;

/**
 * Encapsulates a token returned from token splitting a line within the INI file
 * 
 * 
 */
public final class Token {
	/**
	 * These fields are public, mutable and feed hashCode, so changing a token inside a hash-based
	 * collection breaks lookups.
	 */
	public int tokenType;

	public String stringValue;

	public float floatValue;

	/**
	 * Construct a Token with the specified type and value
	 */
	public Token(final int type, final String text) {
		tokenType = type;
		stringValue = text;
		floatValue = 0;
	}

	/**
	 * Construct a numeric Token with the specified numeric value
	 */
	public Token(final float value, final String text) {
		// The numeric type is 7. The other constructor leaves floatValue at 0.
		tokenType = 7; // numeric token type
		floatValue = value;
		stringValue = text;
	}

	@Override
	public final String toString() {
		return "Token [type=" + tokenType + ", stringValue=" + stringValue
				+ ", floatValue=" + floatValue + "]";
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// floatToIntBits keeps equals and hashCode consistent: NaN equals NaN, while 0.0 and -0.0
		// differ.
		result = prime * result + Float.floatToIntBits(floatValue);
		result = prime * result
				+ ((stringValue == null) ? 0 : stringValue.hashCode());
		result = prime * result + tokenType;
		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Token other = (Token) obj;
		if (Float.floatToIntBits(floatValue) != Float
				.floatToIntBits(other.floatValue))
			return false;
		if (stringValue == null) {
			if (other.stringValue != null)
				return false;
		} else if (!stringValue.equals(other.stringValue))
			return false;
		if (tokenType != other.tokenType)
			return false;
		return true;
	}
}
