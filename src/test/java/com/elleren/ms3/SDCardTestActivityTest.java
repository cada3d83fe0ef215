/*
 * Drives the SD card browser against an EcuRig that is connected before the activity is built. The
 * test waits until the directory listing has three rows, then checks the names shown in the list
 * and held by sdCardHelper. It then taps the first entry and waits for the fetch to report its
 * byte count before reading the file written to the project's log directory. The rig is closed in
 * finally.
 */
package com.elleren.ms3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.elleren.PhoneHost;
import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.comms.service.EcuRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SDCardTestActivityTest {

	/** The card browser lists the ECU card's root directory; a tap fetches that file into the project's logs. */
	@Test
	public void listsTheCardRootAndFetchesATappedFile() throws Exception {
		EcuRig rig = new EcuRig().open();
		try {
			rig.connect();
			SDCardTestActivity browser = Robolectric.buildActivity(SDCardTestActivity.class).setup().get();
			ListView list = browser.findViewById(R.id.directoryList);
			// Both the "Ready" status and three list rows are needed before the names can be read.
			PhoneHost.await(() -> "Ready".contentEquals(browser.statusView.getText()) && list.getChildCount() == 3, 40000);
			assertTrue(browser.statusView.isShown());
			assertEquals("LOG00001MLG", ((TextView) list.getChildAt(0).findViewById(R.id.filenamelabel)).getText().toString());
			// Card entries keep the padded 8.3 form, as in "README  TXT", while the fetched copy
			// is named LOG00001.MLG.
			assertEquals("README  TXT", browser.sdCardHelper.getEntryName(2));

			shadowOf(list).performItemClick(0);
			long size = browser.sdCardHelper.entries.get(0).size;
			// The expected status text is built from the entry's listed size, so it matches only
			// when that whole file was fetched.
			PhoneHost.await(() -> ("Fetched " + size + " bytes").contentEquals(browser.statusView.getText()), 60000);
			List<String> log = Files.readAllLines(new File(ElleRenApplication.getProject().getLogDirectory(), "LOG00001.MLG").toPath());
			assertTrue(log.get(0).startsWith("Time\t"));
			// A header line starting with "Time" followed by 40 further lines.
			assertEquals(41, log.size());
		} finally {
			rig.close();
		}
	}
}
