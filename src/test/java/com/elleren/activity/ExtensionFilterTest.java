/*
 * Checks ExtensionFilter.accept with plain JUnit. A folder passes whatever its name; a file passes
 * only when its name ends with a listed suffix in the same case; a null or empty list passes every
 * file.
 */
package com.elleren.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class ExtensionFilterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void foldersAlwaysPassFilesOnlyWithAListedSuffix() throws Exception {
		File dir = folder.getRoot();
		// Only tunes.msq is created, and it is a folder. base.msq does not exist and passes on its
		// suffix alone.
		new File(dir, "tunes.msq").mkdir();
		ExtensionFilter filter = new ExtensionFilter(null, new String[] { ".ini", ".msq" });
		assertTrue(filter.accept(dir, "tunes.msq"));
		assertTrue(filter.accept(dir, "DTA.ini"));
		assertTrue(filter.accept(dir, "base.msq"));
		assertFalse(filter.accept(dir, "DTA.INI"));
		assertFalse(filter.accept(dir, "notes.ini.txt"));
		// no list, or an empty one: every file
		assertTrue(new ExtensionFilter(null, null).accept(dir, "notes.txt"));
		assertTrue(new ExtensionFilter(null, new String[0]).accept(dir, "notes.txt"));
	}
}
