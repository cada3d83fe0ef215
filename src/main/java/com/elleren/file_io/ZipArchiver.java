/*
 * Writes the listed files into one zip archive at outputPath, in list order. Each entry takes the
 * part of the path after the last "/", so "/sdcard/DTADroid/logs/run.csv" becomes "run.csv". Any
 * exception is printed and no further files are added.
 */
package com.elleren.file_io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipArchiver {
	private List<String> files;
	private String outputPath;
	
	public ZipArchiver(final List<String> files, final String outputPath) {
		this.files = files;
		this.outputPath = outputPath;
	}
	
	public final void zipFiles() {
		try {
			byte[] buffer = new byte[2048];
			
			FileOutputStream fos = new FileOutputStream(outputPath);
			ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
			
			for (String file : files) {
				// Open file
				FileInputStream fis = new FileInputStream(file);
				BufferedInputStream bis = new BufferedInputStream(fis, 2048);
				
				// Create zip entry
				ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));
				// Two paths with the same final name give a duplicate entry name, which
				// ZipOutputStream rejects; that ends the archive at this point.
				zos.putNextEntry(entry);
				
				// Deflate
				int count;
				// The data is copied in chunks of up to 2048 bytes, the buffer's size.
				while ((count = bis.read(buffer, 0, 2048)) != -1) {
					zos.write(buffer, 0, count);
				}
				
				// Close this entry
				bis.close();
			}
			// Complete
			zos.close();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
}
