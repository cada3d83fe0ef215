package com.elleren.command2;

import com.elleren.ecu.EcuSession;
import com.elleren.ecu.Page;
import com.elleren.util.ParseUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * this object contains the knowledge of exactly how packets
 * get assembled and packetized
 */
public final class CommandFormat
{
	/**
	 * Stays false until parse sees a non-empty unescaped string. Callers test it before choosing a
	 * command.
	 */
	private boolean mIsSupported;
	/**
	 * Bytes copied to the start of every formatted packet before the parameters are written in.
	 */
	private byte[] mTemplate;
	private Parameter mOffset;
	private Parameter mCount;
	private Parameter mValue;
	private Parameter mPageId;
	private Parameter mPageNum;
	private byte[] formattedCommand;

	/**
	 * Every parameter starts with size 0, so format leaves out any parameter the format string
	 * never names.
	 */
	public CommandFormat() {
		mIsSupported = false;
		mOffset = new Parameter(this);
		mCount = new Parameter(this);
		mValue = new Parameter(this);
		mPageId = new Parameter(this);
		mPageNum = new Parameter(this);
	}

	/**
	 * parses a format string to enable formatting values into packets
	 * 
	 * @param aString the format string
	 */
	public final void parse(String aString) {
		ArrayList<Byte> result = new ArrayList<Byte>();
		aString = ParseUtils.unescapeJava(aString);
		byte[] buffer;
		try {
			// ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so escaped byte values
			// keep their value.
			buffer = aString.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException uee) {
			// An empty buffer leaves the template and every parameter empty.
			buffer = new byte[0];
		}

		int i;
		int j = 0;
		// cycle through the format string, looking for format parameters or 
		// adding non-parameter characters to the template.  
		for (i = 0; i < buffer.length; i++) {
			// look for parameter tags: '%', an optional byte count, then the parameter letter
			if (buffer[i] == '%' && i < buffer.length - 1) {
				int numBytes = 0;
				// Reads decimal digits after '%'. The first non-digit is taken as the parameter
				// letter, so "%2o" gives a 2-byte offset.
				do {
					i++;
					if (buffer[i] < '0' || buffer[i] > '9') {
						break;
					}
					numBytes = numBytes * 10 + buffer[i] - '0';
				}
				while (i != buffer.length - 1);
				// A tag with no digits makes a one-byte parameter.
				if (numBytes == 0) {
					numBytes = 1;
				}
				// An unknown letter leaves param null, so that tag adds no bytes.
				Parameter param = null;
				switch (buffer[i]) {
					case 'o':
						param = mOffset;
						break;
					case 'c':
						param = mCount;
						break;
					case 'v':
						param = mValue;
						break;
					case 'i':
						param = mPageId;
						break;
					case 'p':
						param = mPageNum;
						break;
				}
				if (param != null) {
					// Parameters are laid out in the order their tags appear in the string.
					param.setOffset(j);
					param.setSize(numBytes);
					j += numBytes;
				}
			}
			else {
				result.add(buffer[i]);
				j++;
			}
		}

		mTemplate = new byte[result.size()];
		for (i = 0; i < mTemplate.length; i++) {
			mTemplate[i] = result.get(i).byteValue();
		}

		// Only a non-empty unescaped string makes the format supported.
		mIsSupported = (aString.length() > 0);
	}

	/**
	 * formats a set of data, returning it as a ready-to-send packet
	 * 
	 * @param array the page data from which the values are copied (may be null when no values are sent)
	 * @param aCount the number of values to insert
	 * @param aPage the page, consulted when there is a page identifier or page number parameter
	 * @param anOffset the offset (in bytes) inserted into the command, also where the values are taken from in array
	 * 
	 * @return input data and format instructions formatted into an array of bytes, suitable to send to an ECU
	 */
	public final byte[] format(byte[] array, int aCount, Page aPage, int anOffset, EcuSession session) {
		// Size is the template plus every parameter, with the value repeated aCount times.
		// Example: template 1, offset 2, count 2, value 1 and aCount 4 gives 9 bytes.
		byte[] formatted = new byte[mTemplate.length + mCount.getSize() + mOffset.getSize() + mPageId.getSize() + mPageNum.getSize() + aCount * mValue.getSize()];
		System.arraycopy(mTemplate, 0, formatted, 0, mTemplate.length);

		// insert "count" into the outbound format
		if (mCount.getSize() > 0) {
			ParseUtils.writeIntBytes(aCount, formatted, mCount.mOffset, mCount.getSize(), session);
		}

		// insert the specified "offset" into the outbound format
		if (mOffset.getSize() > 0) {
			ParseUtils.writeIntBytes(anOffset, formatted, mOffset.mOffset, mOffset.getSize(), session);
		}

		// set the page identifier 
		if (mPageId.getSize() > 0) {
			for (int j = 0; j < mPageId.getSize(); j++) {
				// Uses one char per byte, so the page identifier must be at least as long as the
				// tag size or charAt throws.
				formatted[mPageId.mOffset + j] = (byte)aPage.getPageIdentifier().charAt(j);
			}
		}

		// insert the page number into the outbound format 
		if (mPageNum.getSize() > 0) {
			ParseUtils.writeIntBytes(aPage.getPageNumber(), formatted, mPageNum.mOffset, mPageNum.getSize(), session);
		}

		// insert the desired parameter value
		if (mValue.getSize() > 0) {
			for (int j = 0; j < aCount * mValue.getSize(); j++) {
				// Values are read from array starting at anOffset, so array must hold anOffset +
				// aCount * value size bytes. A null array only works with aCount 0.
				formatted[mValue.mOffset + j] = array[j + anOffset];
			}
		}

		// Only toString reads this.
		formattedCommand = formatted;
		return formatted;
	}

	public final boolean isSupported() {
		return mIsSupported;
	}

	/**
	 * @return the value
	 */
	public final Parameter getValue() {
		return mValue;
	}	

	public final String toString() {
		return "CommandFormat [mIsSupported=" + mIsSupported + ", mTemplate=" + Arrays.toString(mTemplate) + ", mOffset=" + mOffset + ", mCount=" + mCount + ", mValue=" + mValue + ", mPageId=" + mPageId + ", mPageNum=" + mPageNum + ", formattedCommand=" + Arrays.toString(formattedCommand) + "]";
	}
}
