package com.elleren.file_io;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for email sharing.
 * 
 *
 */
public final class ShareHelper {

	/**
	 * Share files by email, zipped into a single attachment.
	 * 
	 * @param context
	 *            Caller context.
	 * @param subject
	 *            Email subject.
	 * @param body
	 *            Email body.
	 * @param paths
	 *            Attachment paths.
	 */
	public static void shareFiles(final Context context, final String subject, final String body, final List<String> paths) {
		// Only existing, readable files
		List<String> valid = new ArrayList<String>();

		// Evaluate provided paths
		if (paths != null) {
			for (String path : paths) {
				if (path != null) {
					File file = new File(path);
					boolean exists = file.exists();
					boolean canRead = file.canRead();
					
					// Null, missing and unreadable paths are dropped without notice.
					if (exists && canRead) {
						valid.add(path);
					}
				}
			}
		}

		// Create the mail intent
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);

		// Attach only if there are valid files
		if (valid.size() > 0) {
			// Compress to a zip
			intent.setType("application/zip");
			
			// Generate the new path
			File zipfile = new File(valid.get(0) + ".zip");
			// The archive sits beside the first valid file, for example "/x/run.msl" becomes
			// "/x/run.msl.zip". An existing archive there is overwritten.
			ZipArchiver archiver = new ZipArchiver(valid, zipfile.getAbsolutePath());
			archiver.zipFiles();
			// The attachment is passed as a file URI on external storage.
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zipfile));
		} else {
			// With nothing to attach, only subject and body are sent.
			intent.setType("plain/text");
		}

		// Display the intent
		context.startActivity(Intent.createChooser(intent, "Send mail..."));
	}
}
