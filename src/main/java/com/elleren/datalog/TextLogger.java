/*
 * Turns each data update into one tab-separated line and passes it through a blocking queue to a
 * background worker that does the file writes. start must run before writeRow or stop, because
 * stop uses the worker and thread that start creates.
 */
package com.elleren.datalog;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.FieldDefinition;
import com.elleren.h.model.ObservableVariable;
import com.elleren.h.model.Variable;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class TextLogger {

	private Thread thread = null;
	private LogWriterTask worker;
	String mslFileName;
	BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
	private int lastCounter = -1;
	private int markCount = 1;
	private boolean dropout = false;

	public synchronized final void start(String fileName) {
		mslFileName = fileName + ".msl";
		// A worker left over from an earlier start is stopped and given up to 200 ms to finish
		// before a new one replaces it.
		if (thread != null) {
			worker.stop();
			thread.interrupt();
			try {
				thread.join(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		worker = new LogWriterTask(this);
		thread = new Thread(worker, "MSLWorker");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized final void stop() {
		worker.stop();
		thread.interrupt();
	}

	public synchronized final void writeRow() {
		StringBuilder rowBuf = new StringBuilder();
		try {
			boolean isFirstField = true;
			for (FieldDefinition fieldDef : ElleRenApplication.getProject()
					.getECUDefinitionProvider().getMainDefinition().getFieldDefinitions()) {
				if (!isFirstField)
					rowBuf.append('\t');
				String units = fieldDef.getUnits();
				Variable value = fieldDef.getVariable();
				if (value instanceof ObservableVariable)
					rowBuf.append(String.format(units, ((ObservableVariable) value).getDoubleValue()));
				else {
					float floatValue = value.getValue();
					// a gap in the "secl" counter marks a dropout and skips the row
					if (value.getName().equals("secl")) {
						int secl = (int) floatValue;
						// The counter wraps at 256, so 0 follows 255, and a repeated value also
						// counts as no gap. For example, a last value of 10 followed by 12 is a
						// dropout.
						if (lastCounter != -1 && secl != lastCounter
								&& secl != (lastCounter + 1) % 256) {
							lastCounter = secl;
							if (!dropout) {
								dropout = true;
								writeMarker("DROPOUT");
							}
							// The whole row is dropped here. lastCounter already holds the new
							// value, so the next consecutive row is accepted, and only one marker
							// is written for each run of gaps.
							return;
						}
						dropout = false;
						lastCounter = secl;
					}
					// units is used as the format string, so a %d pattern needs an int argument.
					if (units.contains("%d"))
						rowBuf.append(String.format(units, (int) floatValue));
					else
						rowBuf.append(String.format(units, floatValue));
				}
				isFirstField = false;
			}
			rowBuf.append('\n');
			queue.put(rowBuf.toString());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public synchronized final void writeMarker(String message) {
		try {
			// start does not reset markCount, so numbering continues from 001 across sessions.
			String buffer=String.format("MARK %03d - %s - %tc\n", markCount++, message, System.currentTimeMillis());
			queue.put(buffer);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public final String getFileName() {
		return mslFileName;
	}

}
