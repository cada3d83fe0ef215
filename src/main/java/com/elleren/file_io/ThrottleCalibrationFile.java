/*
 * Builds a throttle calibration table that maps each ADC reading from 0 to 255 to a throttle
 * percentage, and writes it to the project's throttlefactor.inc file. The static entry point fills
 * the comment lines, the header and one entry per reading. writeLines then prints the comments
 * first, then the header, then the entries, and closes the stream.
 */
package com.elleren.file_io;

import com.elleren.ElleRenApplication;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

public final class ThrottleCalibrationFile {

	private final ArrayList<String> comments = new ArrayList<String>();
	private String header;
	private final ArrayList<String> lines = new ArrayList<String>();

	public static void writeThrottleCalibration(final int lowADC, final int highADC) {
		ThrottleCalibrationFile tgf = new ThrottleCalibrationFile();
		tgf.header = "THROTTLEFACTOR:";
		tgf.addComment("MS1 Throttle Calibration File");
		tgf.addComment("Created by DTADroid on " + new Date().toString());
		tgf.addComment("Low ADC = " + lowADC);
		tgf.addComment("High ADC = " + highADC);
		tgf.addEntry(null, null, "ADC");

		for (int x = 0; x < 256; ++x) {
			// The percentage scales linearly between the two readings: with lowADC 20 and highADC
			// 220, x = 120 gives 100 * 100 / 200 = 50. If the two readings are equal, the float
			// division gives infinity or NaN, and after rounding and clamping this comes out as 0
			// or 100.
			float percent = 100 * ((float)(x - lowADC) / (highADC - lowADC));
			int pct = Math.round(percent);
			// Readings below lowADC or above highADC are clamped so that every table value stays
			// between 0 and 100.
			if (pct < 0) {
				pct = 0;
			}

			if (pct > 100) {
				pct = 100;
			}

			// Each row is a DB entry holding the percentage with a T suffix, with its ADC reading
			// as the comment.
			tgf.addEntry("DB", pct + "T", x + "");
		}

		try {
			tgf.writeLines(ElleRenApplication.getProject().getIncFileWriter("throttlefactor.inc"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ThrottleCalibrationFile() {
	}

	private void addComment(final String comment) {
		comments.add("; " + comment);
	}

	/**
	 * Builds one tab-separated row: the length, then the parameter right-aligned to width 4, then
	 * a semicolon and the comment padded the same way. A null part leaves its column empty, as in
	 * the ADC heading row.
	 */
	private void addEntry(final String length, final String parameter, final String comment) {
		StringBuilder sb = new StringBuilder();
		sb.append("\t");

		if (length != null) {
			sb.append(length);
		}

		sb.append("\t");

		if (parameter != null) {
			sb.append(String.format("%4s", parameter));
		}

		sb.append("\t;");

		if (comment != null) {
			sb.append(String.format("%4s", comment));
		}

		lines.add(sb.toString());
	}

	private void writeLines(OutputStream outStream) {
		PrintWriter out = new PrintWriter(outStream);
		for (String comment : comments) {
			out.println(comment);
		}

		if (header != null) {
			out.println(header);
		}

		for (String line : lines) {
			out.println(line);
		}

		// Closing the PrintWriter flushes it and also closes the stream that was passed in.
		out.close();
	}
}
