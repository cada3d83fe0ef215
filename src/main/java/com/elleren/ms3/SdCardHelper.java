/*
 * Runs the card session as a state machine over SdCardState values. setState stores a state and
 * calls its enter, and each handler message calls process on whichever state is current.
 * parseBootSector and parseDirectory decode whatever the 512-byte sector buffer holds at the time.
 * Directory entries accumulate in entries, which the adapter reads. startFileLoad switches to file
 * fetching only while the state is READY_WAITING.
 */
package com.elleren.ms3;

import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.command.ReadMemoryCommand;
import com.elleren.ecu.EcuSession;
import com.elleren.h.model.ScaledVariable;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public final  class SdCardHelper {

	private SdCardState state;
	ArrayList<DirectoryEntry> entries;
	SdCardListener listener;
	BootSectorInfo bootInfo;
	int sdStatus;
	EcuSession ecuDefinition;
	
	byte flags = 0;

	SdCardHandler handler;

	static final byte[] PREPARE_BYTES = {1};
	static final byte[] LIST_BYTES = {4};
	long fileStart;
	long fileSize;
	boolean listingDone;

	/**
	 * The sector the card last loaded into its buffer. SdCardState fills it chunk by chunk.
	 */
	byte[] sector = new byte[512];
	int sectorOffset;
	ReadMemoryCommand lastRead;
	long fileRead;
	OutputStream fileOut;
	
    public SdCardHelper() {
    	ecuDefinition = ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition();

    	ScaledVariable sd_status = (ScaledVariable) ecuDefinition.findVariable("sd_status");
    	sdStatus = 143; // Default when the definition has no sd_status variable.
    	if (sd_status != null)
    		sdStatus = sd_status.getPosition();
    	   	
    	handler = new SdCardHandler(this);
    	entries = new ArrayList<DirectoryEntry>();
		bootInfo = new BootSectorInfo(this);
	}

	public final void prepareCard() {
    	setState(SdCardState.PREPARE_CARD);	   
    }



	public final void setListener(SdCardListener listener) {
		this.listener = listener;
	}

	public final boolean listDirectory() {
		setState(SdCardState.LIST_DIRECTORY);
		return true;
	}
    
    void setState(SdCardState state1)
    {
        // The state is stored before enter runs, so getState called from inside enter already
        // returns the new state.
        this.state = state1;
        this.state.enter(this);
    }

	// A directory sector holds 16 entries of 32 bytes each.
	void parseDirectory() {
		// The loop stops at the first record whose first byte is zero and sets listingDone.
		// Otherwise it appends, so entries accumulate across calls and nothing here clears them.
		for (int i = 0; i < 16; i++) {
			Log.d("SDCardHelper", "Directory entry first char " + (sector[i * 32] & 255));
			if (sector[i * 32] == 0) {
				listingDone = true;
				Log.d("SDCardHelper", "Directory end");
				break;
			}
			DirectoryEntry entry = new DirectoryEntry(this);
			try {
				// The name is bytes 0 to 10 of the record, eleven ASCII characters kept untrimmed.
				entry.name = new String(sector, i * 32, 11, "US-ASCII");
			} catch (UnsupportedEncodingException e) {
			}
			entry.readOnly = sector[i * 32 + 11] == 1;
			// Size is little-endian in bytes 28 to 31: the bytes 00 02 00 00 give 2 * 256 = 512.
			entry.size = (sector[i * 32 + 28] & 255) + (sector[i * 32 + 29] & 255) * 256L
					+ (sector[i * 32 + 30] & 255) * 65536L + (sector[i * 32 + 31] & 255) * 16777216L;
			// The start sector is big-endian in bytes 18 to 21, the reverse order from size: the
			// bytes 00 00 01 00 give 256.
			entry.startSector = (sector[i * 32 + 21] & 255) + (sector[i * 32 + 20] & 255) * 256L
					+ (sector[i * 32 + 19] & 255) * 65536L + (sector[i * 32 + 18] & 255) * 16777216L;
			Log.d("SDCardHelper", "Directory entry " + entry.name + " startSector " + entry.startSector + " size " + entry.size);
			entries.add(entry);
		}
	}

	public final int getEntryCount() {
		return entries.size();
	}

	public final String getEntryName(int position) {
		return entries.get(position).name;
	}

	
	protected final void parseBootSector() {
		// Multi-byte fields are big-endian: sector bytes 2 and 3 holding 02 00 give a sectorSize
		// of 512. errorCode takes byte 1 unmasked, so it ranges from -128 to 127.
		bootInfo.statusFlags = sector[0];
		bootInfo.errorCode = sector[1];
        bootInfo.sectorSize = ((sector[3] & 255) + (256 * (sector[2] & 255)));
        bootInfo.maxBlocks = (sector[7] & 255) + (sector[6] & 255) * 256L + (sector[5] & 255) * 65536L
                + (sector[4] & 255) * 16777216L;
        int l = (sector[9] & 255) + (256 * (sector[8] & 255));
        bootInfo.maxRoots = l;
        bootInfo.directoryStart = (sector[13] & 255) + (sector[12] & 255) * 256L + (sector[11] & 255) * 65536L
                + (sector[10] & 255) * 16777216L;
        Log.d("SDCardHelper", "statusFlags: " + (255 & bootInfo.statusFlags));
        Log.d("SDCardHelper", "errorCode: " + bootInfo.errorCode);
        Log.d("SDCardHelper", "sectorSize: " + bootInfo.sectorSize);
        Log.d("SDCardHelper", "maxBlocks: " + bootInfo.maxBlocks);
        Log.d("SDCardHelper", "maxRoots: " + bootInfo.maxRoots);
        Log.d("SDCardHelper", "directoryStart: " + bootInfo.directoryStart);
	}
	
	public final void startFileLoad(int position)
	{
		// The entry is looked up before the state check, so a position outside entries throws even
		// when the load would be ignored.
		long filestart = entries.get(position).startSector;
		long filesize = entries.get(position).size;
		Log.d("SDCardHelper", "startFileLoad");
		// In any other state the click is dropped. fileStart and fileSize are set before setState,
		// so the FETCH_FILE enter can read them.
		if (state == SdCardState.READY_WAITING)
		{			
			this.fileStart = filestart;
			this.fileSize = filesize;
			Log.d("SDCardHelper", "filestart " + this.fileStart + " filesize " + this.fileSize);
			setState(SdCardState.FETCH_FILE);
		}
		
	}

	public final SdCardState getState() {
		return state;
	}

}
