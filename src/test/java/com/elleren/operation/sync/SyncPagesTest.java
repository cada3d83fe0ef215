/*
 * Follows page syncing across three connects on one EcuRig. First, the project's page 0 differs
 * from the ECU's, and the project takes the ECU's bytes. Then a changed reqFuel is written to the
 * ECU and burned. Finally, with both sides equal, the connect asks only for CRCs and reads no
 * page. Each connect is ended with tapConnect before the next one starts. ecuPart trims the
 * project's page to the size in its page state, so comparisons cover only the bytes the ECU holds.
 */
package com.elleren.operation.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elleren.PhoneHost;
import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.comms.service.EcuRig;
import com.elleren.ecu.EcuSession;
import com.elleren.h.model.RangedVariable;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SyncPagesTest {

	/**
	 * On connect the page CRCs are compared: differing pages are read; the user keeps the ECU's
	 * tune (read into the project) or the project's (written and burned); matching CRCs skip both.
	 */
	@Test
	public void connectSyncsPagesBothWaysAndSkipsMatchingOnes() throws Exception {
		EcuRig rig = new EcuRig().open();
		try {
			EcuSession session = ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition();
			// Byte 1 of page 0 must start out different, otherwise the first connect would prove
			// nothing.
			assertNotEquals(rig.ecu.page(0)[1], session.getPageData()[0][1]);
			rig.connect(R.id.update_project);
			assertArrayEquals(rig.ecu.page(0), ecuPart(session));
			rig.tapConnect();

			((RangedVariable) session.findChannel("reqFuel")).setValue(0, 3.3f);
			rig.connect(R.id.update_ecu);
			// Burning can finish after the connect, so the test waits for the burned copy before
			// checking the live page.
			PhoneHost.await(() -> Arrays.equals(rig.ecu.burned(0), ecuPart(session)), 5000);
			assertArrayEquals(ecuPart(session), rig.ecu.page(0));
			rig.tapConnect();

			// The commands served so far are counted, so only those of the third connect are
			// examined.
			int served = rig.ecu.served().size();
			rig.connect();
			List<String> sync = rig.ecu.served().subList(served, rig.ecu.served().size());
			assertTrue(sync.contains("crc32checkcommand"));
			assertFalse(sync.contains("pagereadcommand"));
		} finally {
			rig.close();
		}
	}

	/** The project's copy of the ECU's page: the app keeps a table of its own after it. */
	static byte[] ecuPart(EcuSession session) {
		return Arrays.copyOf(session.getPageData()[0], session.getPageStates()[0].getSize());
	}
}
