package com.elleren.command2;

import com.elleren.ElleRenApplication;
import com.elleren.command.BurnConfigCommand;
import com.elleren.command.BurnPageCommand;
import com.elleren.command.CommandListener;
import com.elleren.command.WriteConstantCommand;
import com.elleren.ecu.EcuSession;
import com.elleren.h.model.DataField;

/**
 * builds command packets from the command formats of a page
 * and queues ECU commands
 */
public final class CommandDispatcher
{
	public static int defaultValue = -255;
	/**
	 * MegasquirtOldPacket returns this array as the write codes for MS2 controllers.
	 */
	public static int[] limits = new int[] {0, 0, 200};

	public static byte[] readRaw(EcuSession session, int page) {
		// No data and a count of 0 are passed, so only the template, offset and page fields are
		// filled.
		return session.getPageStates()[page].getBurnCommand().format(null, 0, session.getPageStates()[page], 0, session);
	}
	
	public static byte[] readPage(EcuSession session, int page) {	
		// The page size goes in as the offset field. With a count of 0 no values are copied, so it
		// is never used as an index.
		return session.getPageStates()[page].getActivateCommand().format(null, 0,
				session.getPageStates()[page], session.getPageStates()[page].getSize(), session);
	}
	
	/** 
	 * read a subset of a page
	 */
	public static byte[] readAt(EcuSession session, int page, int size, int offset) {
		// Copies size values from the page data starting at offset. The page data must cover
		// offset + size * value size bytes.
		return session.getPageStates()[page].getReadWholeCommand().format(
				session.getPageData()[page], size,
				session.getPageStates()[page], offset, session);
	}
	
	public static byte[] readTail(EcuSession session, int page) {
		return session.getPageStates()[page].getChecksum().format(null, 0, session.getPageStates()[page], 0, session);
	}

	/**
	 * read a single value at the specified offset for the associated page
	 * 
	 * @param offset in bytes
	 */
	private static byte[] readPaged(EcuSession session, int page, int offset) {
		return session.getPageStates()[page].getWriteValueCommand().format(session.getPageData()[page], 1, session.getPageStates()[page], offset, session);
	}
	
	public static byte[] readSequence(EcuSession session, int page, int offset, int size) {
		return session.getPageStates()[page].getWriteChunkCommand().format(session.getPageData()[page], size, session.getPageStates()[page], offset, session);
	}

	/**
	 * @param aCount the element index, -1 uses the whole storage size of the field 
	 */
	public static byte[] readParameter(EcuSession session, DataField field, int aCount) {
		byte[] buffer = null;
		
		// -1 is a magic value meaning "whatever the definition says, use that"
		int count = aCount >= 0 ? field.getStorageSize() : field.getByteSize();
		// Example: aCount 3 uses the element size with scalar 3. aCount -1 uses the whole byte size
		// with scalar 0.
		int scalar = aCount == -1 ? 0 : aCount;
		
		// does a single value write cover the whole size?
		if (session.getPageStates()[field.getPage()].getWriteValueCommand().isSupported() && session.getPageStates()[field.getPage()].getWriteValueCommand().getValue().getSize() >= count) {
			// read it in one shot
			buffer = readPaged(session, field.getPage(), 
				field.getOffset(scalar));
		}
		else if (session.getPageStates()[field.getPage()].getWriteChunkCommand().isSupported()) {
			// Falls back to one chunk command covering count bytes.
			buffer = readSequence(session, field.getPage(), 
				field.getOffset(scalar), count);
		}
		else if (session.getPageStates()[field.getPage()].getWriteValueCommand().isSupported()) {
			// Reads step bytes per command. Example: count 4 and step 2 send two commands, at ii 0
			// and 2. If count is not a multiple of step, the last arraycopy overruns buffer and
			// throws.
			buffer = new byte[count];
			int step = session.getPageStates()[field.getPage()].getWriteValueCommand().getValue().getSize();
			for (int ii = 0; ii < count; ii += step) {
				byte[] sub = readPaged(session, field.getPage(), field.getOffset(scalar) + ii);
				System.arraycopy(sub, 0, buffer, ii, step);
			}
		}
		else if (session.getPageStates()[field.getPage()].getWriteWholeCommand().isSupported()) {
			int page = field.getPage();
			buffer = session.getPageStates()[page].getWriteWholeCommand().format(session.getPageData()[page],
					session.getPageStates()[page].getSize(), session.getPageStates()[page], 0, session);
		}
		// Null when the page supports none of these commands.
		return buffer;
	}

	/**
	 * Only posts a command to the application queue. Nothing is sent here.
	 */
	public static void queueRead(EcuSession session, int page) {
		ElleRenApplication.postMessage(
			new BurnPageCommand(session, page));
	}

	public static void queueTask(EcuSession session, int page, CommandListener listener) {
		ElleRenApplication.postMessage(
			new BurnConfigCommand(listener, session, page));
	}

	/**
	 * Queues a write of the whole field by passing -1 as the count.
	 */
	public static void queueParameter(EcuSession session, DataField field) {
		ElleRenApplication.postMessage(
			new WriteConstantCommand(session, field, -1));
	}


	public static void queueParameterAt(EcuSession session, DataField field, int count) {
		ElleRenApplication.postMessage(
			new WriteConstantCommand(session, field, count));		
	}
}
