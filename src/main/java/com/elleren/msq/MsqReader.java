/*
 * Parses the whole stream as XML and looks up each constant's name in the session, setting enums
 * by label and ranged variables by index. It returns only the fields it set, and runs
 * requestFullUpdate once at the end unless parsing failed.
 */
package com.elleren.msq;

import android.util.Log;

import com.elleren.ecu.EcuSession;
import com.elleren.h.model.BitEnumField;
import com.elleren.h.model.DataField;
import com.elleren.h.model.RangedVariable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an MSQ tune file as MsqWriter writes it and sets each named constant of a session:
 * bit enums by their quoted option label, scalars and arrays by their values in row order.
 * Constants the session lacks, or whose values are not numbers, are skipped; a file that
 * cannot be parsed sets nothing.
 */
public class MsqReader {

	private static final String TAG = MsqReader.class.getName();

	/**
	 * @return the constants that were set
	 */
	public static List<DataField> read(InputStream input, EcuSession definition) {
		List<DataField> loaded = new ArrayList<DataField>();
		NodeList constants;
		try {
			// getElementsByTagName finds constant elements at any depth, in document order; any
			// exception from the factory or the parser ends the read with nothing set.
			constants = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getElementsByTagName("constant");
		} catch (Exception e) {
			Log.e(TAG, "Error happened while reading MSQ: ", e);
			return loaded;
		}
		for (int c = 0; c < constants.getLength(); c++) {
			Element constant = (Element) constants.item(c);
			DataField field = definition.findChannel(constant.getAttribute("name"));
			String text = constant.getTextContent().trim();
			// A null field fails both instanceof tests and is skipped; the enum test comes first.
			if (field instanceof BitEnumField) {
				((BitEnumField) field).selectOption(text.replace("\"", ""));
			} else if (field instanceof RangedVariable) {
				// A table's values are row after row, the element index the table itself uses.
				float[] values = parseValues(text.split("\\s+"), field.getByteSize() / field.getStorageSize());
				// At most byteSize / storageSize values are taken, e.g. 32 bytes of 2-byte values
				// allow 16; null means a token was not a number, such as the single empty token an
				// empty constant splits into.
				if (values == null) {
					continue;
				}
				for (int i = 0; i < values.length; i++) {
					((RangedVariable) field).setValue(i, values[i]);
				}
			} else {
				continue;
			}
			loaded.add(field);
		}
		// Runs even when no constant matched.
		definition.requestFullUpdate();
		return loaded;
	}

	/**
	 * The first count values, or null when one of them is not a number.
	 */
	private static float[] parseValues(String[] texts, int count) {
		// Fewer tokens than count set only the leading elements; extra tokens are ignored.
		float[] values = new float[Math.min(texts.length, count)];
		try {
			for (int i = 0; i < values.length; i++) {
				values[i] = Float.parseFloat(texts[i]);
			}
		} catch (NumberFormatException e) {
			Log.e(TAG, "Skipping a constant that is not a number: ", e);
			return null;
		}
		return values;
	}
}
