package com.elleren.ms3;

/**
 * Boot sector fields are big-endian, so bytes 2..3 of 02 00 give a sectorSize of 512.
 */
final class BootSectorInfo
{
	final SdCardHelper owner;
	
	BootSectorInfo(SdCardHelper owner)
	{
		this.owner = owner;
	}
	
	/*
                Boot Sector 
                byte status_flag;
                byte error_code;
                uint16 sector_size;
                uint32 max_blocks;
                uint16 max_roots;
                uint32 root_start;
    */
	
	byte statusFlags;
	int errorCode;
	int sectorSize;
	long maxBlocks;
	int maxRoots;
	long directoryStart;	
}
