package com.elleren.datalog;

import android.util.Log;

import com.elleren.BinaryFileReader;
import com.elleren.DatalogConvertTask;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.FieldDefinition;
import com.elleren.h.model.ObservableVariable;
import com.elleren.util.ParseUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileLock;
import java.util.ArrayList;

/** Writes and reads binary .mdl data log files */
public final class MdlLogFile {
	private FileLock lock;
	/**
	 * Static, so all instances share one file. open() keeps an already set file and only rewrites
	 * its header from offset 0; close() clears it so the next open() gets a new name.
	 */
	private static File logFile;

	private int recordSize;
	private ArrayList<LogChannel> channels;
	private int channelCount;
	private int payloadSize;
	private String fileName;
	private long calibrationOffset;

	/**
	 * Prepares a file for logging
	 * 
	 * @param fileName base name of the log file, without extension
	 */
	public final void open(String fileName) {
		if (logFile == null) {
			this.fileName = fileName + ".mdl";
			logFile = new File(ElleRenApplication.getProject()
					.getLogDirectory().getPath(), this.fileName);
		}
		writeHeader();
	}

	/** writes the log file header */
	private void writeHeader() {
		try {
			RandomAccessFile file = new RandomAccessFile(logFile, "rw");
			// Byte length of one record, e.g. sizes 1,2,4 give 7. readHeader reads it back as
			// recordSize.
			this.payloadSize = 0;
			ArrayList<FieldDefinition> fieldDefinitions = ElleRenApplication
					.getProject().getECUDefinitionProvider().getMainDefinition()
					.getFieldDefinitions();
			for (FieldDefinition fieldDef : fieldDefinitions)
				this.payloadSize += fieldDef.getSize();

			// 10 bytes: magic header string
			file.writeBytes("DTADROID00");

			// 22 bytes: format id string
			file.writeBytes("DTADroid 1.0a0        ");
			// 8-byte timestamp between the format id and the signature; readHeader reads it back
			// in the same place.
			file.writeLong(System.currentTimeMillis());
			
			// 64 bytes: signature string
			file.writeBytes("This is a signature string--------------------------------------");
			
			// 64 bytes: version string
			file.writeBytes("This is a version string----------------------------------------");
			
			// 64 bytes: .ini file name
			file.writeBytes("This is the .ini file name--------------------------------------");
			
			// 128 bytes: user meta string
			file.writeBytes("User meta ------------------------------------------------------");
			// A second 64-byte copy fills the 128-byte field.
			file.writeBytes("User meta ------------------------------------------------------");
			
			// 128 bytes: status info
			file.writeBytes("status info-----------------------------------------------------");
			file.writeBytes("status info-----------------------------------------------------");
			
			// 4 bytes: number of log fields
			file.writeInt(fieldDefinitions.size());

			// 4 bytes: total payload size
			file.writeInt(payloadSize);
			
			// 2*NLF bytes: log field data types and sizes
			for (FieldDefinition fieldDef : fieldDefinitions) {
				// Readers treat 'f' as float, 'd' as double and any other byte as an integer of
				// the following size.
				if (fieldDef.getType().equalsIgnoreCase("float"))
					file.writeByte('f');
				else if (fieldDef.getType().equalsIgnoreCase("double"))
					file.writeByte('d');
				else
					file.writeByte('i');
				// The size is stored in one byte, and readHeader reads it back as a signed byte.
				file.writeByte(fieldDef.getSize());
			}
			for (FieldDefinition fieldDef : fieldDefinitions)
				file.writeBytes(String.format("%-8.8s", fieldDef.getUnits()).replace(' ', '\0'));
			for (FieldDefinition fieldDef : fieldDefinitions)
				file.writeBytes(String.format("%-24s", ParseUtils.abbreviate(fieldDef.getValue())).replace(' ', '\0'));
			
			// Kept so writeCalibration can overwrite the min/max block in place without moving the
			// data start. The block is 2*payloadSize bytes: one min and one max per field, each at
			// the field's width.
			calibrationOffset = file.getFilePointer();
			
			// write zeroed calibration data, filled in by writeCalibration()
			for (int i=0; i < payloadSize*2; i++)
				file.writeByte(0);
			
			file.close();
		}
		catch (FileNotFoundException e) {
		}
		catch (IOException e) {
		}

	}

	/** closes the log file */
	public final void close() {
		// Writes calibration only while a file is open, so a second close() does nothing.
		if (logFile != null) {
			writeCalibration();
			logFile = null;
		}
	}

	/** writes the min and max values for each log field */
	public final void writeCalibration() {
		// Overwrites the block reserved at calibrationOffset. Record data after it stays where it
		// is.
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(logFile, "rw");
			lock = file.getChannel().lock();
			long fileSize = logFile.length();
			file.seek(calibrationOffset);
			ArrayList<FieldDefinition> fields = ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition().getFieldDefinitions();
			for (FieldDefinition field : fields) {
				if (field.getType().equals("int")) {
					switch (field.getSize()) {
						case 1: 
							file.writeByte((int)field.getVariable().getMin());
							file.writeByte((int)field.getVariable().getMax());
							break;
						case 2:
							file.writeShort((int)field.getVariable().getMin());
							file.writeShort((int)field.getVariable().getMax());
							break;
						case 4:
							file.writeInt((int)field.getVariable().getMin());
							file.writeInt((int)field.getVariable().getMax());
							break;
						default:
							Log.e("MDLLogger", "Invalid entry size "+field.getSize()+" for "+field.getValue());
					}
				} else if (field.getType().equals("double")) {
					file.writeDouble(field.getVariable().getMin());
					file.writeDouble(field.getVariable().getMax());
				} else {
					file.writeFloat(field.getVariable().getMin());
					file.writeFloat(field.getVariable().getMax());
				}
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (file != null)
					file.close();
			} catch (IOException e) {
			}
		}
	}

	/** Writes one row of data to disk */
	public final void writeSamples() {
		// Appends one record in getFieldDefinitions() order. That order must match the header
		// written by open().
		try {
			RandomAccessFile file = new RandomAccessFile(logFile, "rw");
			lock = file.getChannel().lock();
			// "rw" opens at offset 0, so seeking to the length turns the write into an append.
			file.seek(logFile.length());
			
			ArrayList<FieldDefinition> fields = ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition().getFieldDefinitions();
			for (FieldDefinition field : fields) {
				if (field.getType().equals("int")) {
					switch (field.getSize()) {
						case 1: 
							file.writeByte((int)field.getVariable().getValue());
							break;
						case 2:
							file.writeShort((int)field.getVariable().getValue());
							break;
						case 4:
							file.writeInt((int)field.getVariable().getValue());
							break;
						default:
							Log.e("MDLLogger", "Invalid entry size "+field.getSize()+" for "+field.getValue());
					}
				}
				else if (field.getType().equals("float")) {
					file.writeFloat(field.getVariable().getValue());
				}
				else if (field.getType().equals("double")) {
					// Doubles are read through ObservableVariable for full precision, so double
					// fields must hold that type.
					file.writeDouble(((ObservableVariable)field.getVariable()).getDoubleValue());
				}
			}

			lock.release();
			file.close();
		} catch (IOException e) {
		}
	}

	private File sourceFile;

	// state for reading file
	private long dataStart;
	private int page;
	private BinaryFileReader reader = null;

	/**
	 * Reads the header from a log file
	 * 
	 * @param outputFile name of the log file in the log directory
	 * @return always true
	 */
	public final boolean readHeader(String outputFile) {
		// Must run before readValues, convertToMsl or the channel getters, because it rebuilds the
		// channel list and dataStart.
		sourceFile = new File(ElleRenApplication.getProject()
				.getLogDirectory().getPath(), outputFile);

		channels = new ArrayList<LogChannel>();
		// readValues opens a reader on the new file
		reader = null;

		// Scratch buffer for header strings that are skipped over; their contents are discarded.
		byte[] longdata = new byte[256];

		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(sourceFile, "rw");
			file.seek(0);

			// magic & version number
			file.read(longdata, 0, 10);

			// format id string(22)
			file.read(longdata, 0, 22);

			// timestamp
			long timestamp = file.readLong();

			// signature(64) version(64)
			file.read(longdata, 0, 64);
			file.read(longdata, 0, 64);
			
			// ini_filename(64)
			file.read(longdata, 0, 64);

			// userMetaA(128) userMetaB(128)
			file.read(longdata, 0, 128);
			file.read(longdata, 0, 128);

			// log field count
			channelCount = file.readInt();

			// total payload size
			recordSize = file.readInt();
			// Byte position of each channel within a record, e.g. sizes 1,2,4 give offsets 0,1,3.
			int offset = 0;
			for (int j = 0; j < channelCount; j++) {
				// type byte: 'f' float, 'd' double, anything else int;
				// followed by the size in bytes

				channels.add(new LogChannel(this));
				byte chartype = file.readByte();
				// 0x66 and 0x64 are ASCII 'f' and 'd', as written by writeHeader.
				channels.get(j).isFloat = chartype == 0x66;
				channels.get(j).isDouble = chartype == 0x64;
				channels.get(j).size = file.readByte();
				channels.get(j).offset = offset;
				offset += channels.get(j).size;
			}

			// short names
			byte[] stringBuffer = new byte[8];
			for (int i = 0; i < channelCount; i++) {
				file.read(stringBuffer);
				try {
					// Cp1252 decoding, with the NUL padding removed.
					channels.get(i).shortName = new String(stringBuffer, "Cp1252")
							.replace("\0", "");
				} catch (UnsupportedEncodingException e) {
				}
			}

			// long names
			stringBuffer = new byte[24];
			for (int i = 0; i < channelCount; i++) {
				file.read(stringBuffer);
				try {
					channels.get(i).description = new String(stringBuffer, "Cp1252")
							.replace("\0", "");
				} catch (UnsupportedEncodingException e) {
				}
			}

			for (LogChannel channel : channels) {
				if (channel.isFloat || channel.isDouble) {
					if (channel.isDouble) {
						// Double bounds are narrowed to float.
						channel.valueLow = (float) file.readDouble();
						channel.valueHigh = (float) file.readDouble();
					} else {
						channel.valueLow = file.readFloat();
						channel.valueHigh = file.readFloat();
					}
				} else {
					switch (channel.size) {
					case 1:
						channel.valueLow = file.readByte();
						channel.valueHigh = file.readByte();
						break;
					case 2:
						channel.valueLow = file.readShort();
						channel.valueHigh = file.readShort();
						break;
					case 4:
						channel.valueLow = file.readInt();
						channel.valueHigh = file.readInt();
						break;
					default:
						// show error
						Log.e("MDLLogger", "Invalid entry size " + channel.size
								+ " for " + channel.description);
					}
				}
			}
			// First record starts right after the calibration block.
			dataStart = file.getFilePointer();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (file != null)
					file.close();
			} catch (IOException e) {
			}

		}
		// On an IOException the channel list keeps whatever was parsed before it.
		return true;
	}

	/**
	 * Read the channels specified, and store them in the given array
	 * 
	 * @param channels
	 * @param values
	 * @param maxSamples
	 * @return the number of samples read
	 */
	public final int readValues(int[] channels, double[][] values,
			int maxSamples) {
		// page is the index of the first record to read, not a count of screens.
		int iterations = 0;
		int offset = page;

		if (!sourceFile.exists())
			return 0;

		try {
			if (reader == null)
				reader = new BinaryFileReader(new RandomAccessFile(sourceFile,
						"r"));

			// how many iterations is there available?
			long fileLength = reader.getLength();
			// Records left from page onwards. For example, length 682, dataStart 612, recordSize 7
			// and page 4 give (682-612-28)/7 = 6 samples.
			long samples = (int) ((fileLength - (dataStart + recordSize * offset))
					/ recordSize);

			if (samples < maxSamples)
				maxSamples = (int) samples;

			for (int i = 0; i < maxSamples; i++, offset++) {
				for (int j = 0; j < channels.length; j++) {
					// don't bother re-reading a channel repeated from the previous index
					if (j > 0 && channels[j] == channels[j - 1])
						continue;

					LogChannel channel = this.channels.get(channels[j]);
					// Seeks for every field because the requested channels may be any subset.
					reader.seek(dataStart + recordSize * offset + channel.offset);
					double value = 0;
					if (channel.isFloat || channel.isDouble) {
						if (channel.isDouble)
							value = (float) reader.readDouble();
						else
							value = reader.readFloat();

					} else {
						switch (channel.size) {
						case 1:
							value = reader.readByte();
							break;

						case 2:
							value = reader.readShort();
							break;

						case 4:
							value = reader.readInt();
							break;

						default:
							// show error, leave the stored value untouched
							Log.e("MDLLogger", "Invalid entry size "
									+ channel.size + " for " + channel.description);
							// Skips the store, so values keeps its previous entry.
							continue;
						}

					}
					// Rows are indexed by channel number, not by position in channels[]. values
					// needs at least max(channels)+1 rows of maxSamples entries.
					values[channels[j]][i] = value;
				}
				iterations++;
			}

		} catch (IOException e) {
		}
		return iterations;
	}

	/**
	 * Sets the page number of the data to fetch in {@link #readValues(int[], double[][], int)}
	 * 
	 * @param page
	 */
	public final void setPage(int page) {
		this.page = page;
	}

	/**
	 * Gets the lowest value for the specified channel
	 * 
	 * @param index
	 */
	public final float getLowValue(int index) {
		// An index past the end yields 0. A negative index reaches get() and throws.
		return channels.size() > index ? channels.get(index).valueLow : 0;
	}

	/**
	 * Gets the highest value for the specified channel
	 * 
	 * @param index
	 */
	public final float getHighValue(int index) {
		return channels.size() > index ? channels.get(index).valueHigh : 0;
	}

	/**
	 * Gets all of the channel names
	 * 
	 * @return the channel names in file order
	 */
	public final String[] getChannelNames() {
		String[] channelNames = new String[channels.size()];
		for (int i = 0; i < channels.size(); i++)
			channelNames[i] = channels.get(i).description;
		return channelNames;
	}

	public final String getChannelName(int index) {
		return channels.size() > index ? channels.get(index).description : "";
	}

	/**
	 * Find the index of the channel with the name specified
	 * 
	 * @param name
	 * @return the channel index, or -1 if there is none
	 */
	public final int indexOfChannel(String name) {
		// Matches the long name, ignoring case; the first match wins.
		for (int i=0; i < channels.size(); i++)
			if (channels.get(i).description.equalsIgnoreCase(name))
				return i;
		return -1;
	}
	
	public final String getShortName(int index) {
		return channels.size() > index ? channels.get(index).shortName : "";
	}

	/**
	 * Convert the given filename to an MSL file and returns the location
	 * information
	 * 
	 * @param logToConvert name of the .mdl file in the log directory
	 * @param control task used for cancellation and progress reports
	 * @return the name of the written .msl file
	 */
	public final String convertToMsl(String logToConvert, DatalogConvertTask control) {
		// Re-reads the header so channels and dataStart describe this file. A name with no '.'
		// makes lastIndexOf return -1, and substring throws.
		readHeader(logToConvert);
		String mslFileName = logToConvert.substring(0,
				logToConvert.lastIndexOf('.'))
				+ ".msl";

		FileWriter writer = null;
		try {
			writer = new FileWriter(ElleRenApplication.getProject()
					.getLogDirectory().getPath()
					+ "/"
					+ mslFileName);

			writer.append("\"ECU Firmware" + "\"\n");

			StringBuilder headerBuffer = new StringBuilder("");

			for (int i = 0; i < getChannelNames().length; i++) {
				headerBuffer.append(getChannelNames()[i]);
				if (i < getChannelNames().length - 1)
					headerBuffer.append("\t");
				else
					headerBuffer.append("\n");
			}

			writer.append(headerBuffer);

			RandomAccessFile file = new RandomAccessFile(sourceFile, "r");
			file.seek(dataStart);

			// Integer division ignores a trailing partial record.
			long samples = (int) ((file.length() - dataStart) / recordSize);
			for (int i = 0; i < samples && !control.isCancelled(); i++) {
				StringBuilder valueBuffer = new StringBuilder("");

				for (int j = 0; j < channelCount; j++) {
					LogChannel channel = channels.get(j);
					file.seek(dataStart + recordSize * i + channel.offset);

					if (channel.isFloat || channel.isDouble) {
						if (channel.isDouble)
							valueBuffer.append((float) file.readDouble());
						else
							valueBuffer.append(file.readFloat());

					} else {
						switch (channel.size) {
						case 1:
							valueBuffer.append(file.readByte());
							break;

						case 2:
							valueBuffer.append(file.readShort());
							break;

						case 4:
							valueBuffer.append(file.readInt());
							break;

						default:
							// show error
							Log.e("MDLLogger", "Invalid entry size "
									+ channel.size + " for " + channel.description);
						}

					}

					if (j < channelCount - 1)
						valueBuffer.append("\t");
				}
				writer.append(valueBuffer + "\n");
				// Long arithmetic truncates, e.g. samples=3 reports 0, 33, 66 and never 100.
				float percent = i * 100 / samples;
				control.reportPercent((int) percent);

			}
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (writer != null)
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		// Returned even when writing failed.
		return mslFileName;
	}
}
