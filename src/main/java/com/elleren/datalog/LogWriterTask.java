/*
 * Runs on the text logger's worker thread. It opens the project's log stream for the text file and
 * writes a header built from the main ECU definition. It then prints rows taken from the owner's
 * shared queue until stopped, and finally closes the writer and uploads the file.
 */
package com.elleren.datalog;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuSession;
import com.elleren.ecu.FieldDefinition;
import com.elleren.file_io.FileManager;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;

final class LogWriterTask implements Runnable {

	final TextLogger owner;

	private PrintWriter writer;
	private volatile boolean running;
	private EcuSession definition;

	LogWriterTask(TextLogger logger) {
		this.owner = logger;
		running = true;
	}

	@Override
	public final void run() {
		try {
			// If the stream cannot be opened, the task returns before writing a header or any row.
			OutputStream outputStream = FileManager.INSTANCE.createProjectLogStream(ElleRenApplication.getProject().getName(), owner.mslFileName);
			writer = new PrintWriter(outputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		definition = ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition();
		writeHeader();
		writeRows();

		if (writer != null) {
			writer.close();
			writer = null;
		}

		FileManager.uploadLog(ElleRenApplication.getProject().getName(), owner.mslFileName);
	}

	private void writeHeader() {
		writer.print(String.format("\"%s\"\n", definition.getPacketHeader()));
		writer.print(String.format("\"Capture Date: %tc\"\n", new Date()));
		StringBuilder s = new StringBuilder();
		boolean isFirstField = true;
		for (FieldDefinition fieldDef : definition.getFieldDefinitions()) {
			if (!isFirstField)
				s.append('\t');
			s.append(fieldDef.getValue());
			isFirstField = false;
		}
		s.append('\n');
		writer.print(s.toString());
	}

	private void writeRows() {
		// take() blocks, so stop() alone does not end the loop; an interrupt must follow it to
		// wake the thread.
		while (running && writer != null) {
			try {
				String nextRow = owner.queue.take();
				if (nextRow != null && writer != null)
					writer.print(nextRow);
			} catch (InterruptedException e) {
				// An interrupt that arrives after stop() is the normal way out and is not printed.
				if (running)
					e.printStackTrace();
			}
		}
	}

	public final void stop() {
		this.running = false;
	}

}
