/*
 * Runs the card transfer one command at a time: a step writes a load command, then reads the
 * card's buffer back in chunks, and each finished command makes the helper call process on the
 * current step again. PREPARE_CARD reads the boot sector, LIST_DIRECTORY reads root directory
 * sectors until the listing ends or is full, FETCH_FILE copies a file sector by sector into a
 * project log, and READY_WAITING waits. The sector buffer, read offset, pending read, entries and
 * file progress live on the helper and are shared by every step.
 */
package com.elleren.ms3;

import com.elleren.ElleRenApplication;
import com.elleren.command.CommandListener;
import com.elleren.command.ReadMemoryCommand;
import com.elleren.command.WriteMemoryCommand;
import com.elleren.file_io.FileManager;

import java.io.IOException;

/**
 * Steps of the card access. Each step writes a command byte to the card's table (0x11): 1 loads
 * the boot sector into the card's buffer, 4 the first root directory sector, and 5 followed by a
 * big-endian sector number that sector. The 512-byte buffer is then read back in chunks that fit
 * one reply. Every finished command sends a message to the helper's handler, which calls
 * process on the current step.
 */
public enum SdCardState {
	PREPARE_CARD {
		@Override
		void enter(SdCardHelper helper) {
			helper.listener.showStatus("Preparing card");
			loadSector(helper, SdCardHelper.PREPARE_BYTES);
		}

		@Override
		void process(SdCardHelper helper) {
			// process runs once per finished command; only the call that completes the sector gets
			// past this check.
			if (readChunk(helper)) {
				helper.parseBootSector();
				helper.setState(READY_WAITING);
				helper.listener.requestDirectoryListing();
			}
		}
	},
	LIST_DIRECTORY {
		@Override
		void enter(SdCardHelper helper) {
			helper.listener.showStatus("Reading directory");
			helper.entries.clear();
			helper.listingDone = false;
			loadSector(helper, SdCardHelper.LIST_BYTES);
		}

		@Override
		void process(SdCardHelper helper) {
			if (readChunk(helper)) {
				helper.parseDirectory();
				helper.listener.refreshDirectory();
				if (helper.listingDone || helper.entries.size() >= helper.bootInfo.maxRoots) {
					helper.setState(READY_WAITING);
				} else {
					// The next sector is directoryStart plus the entry count over 16: with 16
					// entries held it loads directoryStart + 1, with 32 directoryStart + 2.
					loadSector(helper, sectorCommand(helper.bootInfo.directoryStart + helper.entries.size() / 16));
				}
			}
		}
	},
	READY_WAITING {
		@Override
		void enter(SdCardHelper helper) {
			helper.listener.showStatus("Ready");
		}
	},
	FETCH_FILE {
		@Override
		void enter(SdCardHelper helper) {
			String name = "sdcard.bin";
			// There is no break: if several entries start at fileStart the last one names the
			// file, and with none the default name stays.
			for (DirectoryEntry entry : helper.entries) {
				if (entry.startSector == helper.fileStart) {
					// An 8.3 name is stored as 11 characters: "LOG00001MLG" becomes "LOG00001.MLG".
					name = entry.name.substring(0, 8).trim() + "." + entry.name.substring(8).trim();
				}
			}
			try {
				helper.fileOut = FileManager.createProjectLogStream(ElleRenApplication.getProject().getName(), name);
			} catch (IOException e) {
				// The state is set first so that its Ready status is then replaced by the error.
				helper.setState(READY_WAITING);
				helper.listener.showStatus("Cannot create " + name);
				return;
			}
			helper.listener.showStatus("Fetching " + name);
			helper.fileRead = 0;
			loadSector(helper, sectorCommand(helper.fileStart));
		}

		@Override
		void process(SdCardHelper helper) {
			if (readChunk(helper)) {
				// The last sector is cut to what remains: for a fileSize of 1000 and 512-byte
				// sectors the writes are 512, then 488.
				int length = (int) Math.min(helper.sector.length, helper.fileSize - helper.fileRead);
				String status;
				try {
					helper.fileOut.write(helper.sector, 0, length);
					helper.fileRead += length;
					if (helper.fileRead < helper.fileSize) {
						// Sectors are taken consecutively from fileStart: after 512 bytes the next
						// one is fileStart + 1.
						loadSector(helper, sectorCommand(helper.fileStart + helper.fileRead / helper.sector.length));
						return;
					}
					helper.fileOut.close();
					status = "Fetched " + helper.fileRead + " bytes";
				} catch (IOException e) {
					status = "Write failed: " + e.getMessage();
				}
				// Entering READY_WAITING shows "Ready", so the outcome is shown after it.
				helper.setState(READY_WAITING);
				helper.listener.showStatus(status);
			}
		}
	};

	/**
	 * The card's table, both for its commands and for its sector buffer.
	 */
	static final int CARD_TABLE = 0x11;
	/**
	 * Bytes read per command: a reply carries 22.
	 */
	static final int CHUNK = 22;

	void enter(SdCardHelper helper) {
	}

	/**
	 * Called after each command of this step has finished.
	 */
	void process(SdCardHelper helper) {
	}

	static byte[] sectorCommand(long sector) {
		// Command 5 and the sector number's low 32 bits, most significant first: sector 0x12345
		// gives 5, 0x00, 0x01, 0x23, 0x45.
		return new byte[] {5, (byte) (sector >> 24), (byte) (sector >> 16), (byte) (sector >> 8), (byte) sector};
	}

	/**
	 * Asks the card to load a sector into its buffer; reading starts with the next process call.
	 */
	static void loadSector(SdCardHelper helper, byte[] command) {
		// Both are reset so the first process after the write finds no pending read and asks for
		// the chunk at offset 0.
		helper.sectorOffset = 0;
		helper.lastRead = null;
		ElleRenApplication.postMessage(new WriteMemoryCommand(listener(helper), helper.ecuDefinition, 0, command));
	}

	/**
	 * Keeps the chunk just read and asks for the next one. Returns true once the whole sector is in.
	 */
	static boolean readChunk(SdCardHelper helper) {
		if (helper.lastRead != null) {
			byte[] chunk = helper.lastRead.getResponse();
			// A reply shorter than asked advances the offset only by what came, and the next read
			// asks again from there.
			int length = Math.min(Math.min(chunk.length, CHUNK), helper.sector.length - helper.sectorOffset);
			System.arraycopy(chunk, 0, helper.sector, helper.sectorOffset, length);
			helper.sectorOffset += length;
		}
		// A 512-byte buffer takes 23 reads of 22 bytes and one of 6, so 25 process calls per
		// sector, the first of them only starting the reads.
		if (helper.sectorOffset >= helper.sector.length) {
			helper.lastRead = null;
			return true;
		}
		int length = Math.min(CHUNK, helper.sector.length - helper.sectorOffset);
		helper.lastRead = new ReadMemoryCommand(listener(helper), helper.ecuDefinition, CARD_TABLE, helper.sectorOffset, length);
		ElleRenApplication.postMessage(helper.lastRead);
		return false;
	}

	private static CommandListener listener(final SdCardHelper helper) {
		return new CommandListener() {
			@Override
			public void onSuccess() {
				// The reply is not passed along; process finds it through helper.lastRead.
				helper.handler.sendEmptyMessage(0);
			}

			@Override
			public void onFailure() {
				// Only a status is shown and no command is posted, so the step waits until another
				// state is set.
				helper.listener.showStatus("Card access failed");
			}
		};
	}
}
