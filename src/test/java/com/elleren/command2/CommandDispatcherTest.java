/*
 * Drives CommandDispatcher against the ECU of an EcuRig, which is opened and connected at the
 * start and always closed in finally. Local edits to page 0 are queued, and each step waits up to
 * 5000 until the ECU's copy matches. The last part reparses page 0's write commands, leaving the
 * chunk command empty, and sends one more change.
 */
package com.elleren.command2;

import static org.junit.Assert.assertFalse;

import com.elleren.PhoneHost;
import com.elleren.ElleRenApplication;
import com.elleren.command.TextCommand;
import com.elleren.comms.service.EcuRig;
import com.elleren.ecu.EcuSession;
import com.elleren.ecu.Page;
import com.elleren.h.model.RangedVariable;
import com.elleren.h.model.Table2DField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CommandDispatcherTest {

	/**
	 * As the tuning screens do: a changed constant, one changed table cell, a burn, a controller
	 * command; then an ECU that only takes whole pages.
	 */
	@Test
	public void tuningWritesReachTheEcuAndBurnKeepsThem() throws Exception {
		EcuRig rig = new EcuRig().open();
		try {
			rig.connect();
			EcuSession session = ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition();
			byte[] page = session.getPageData()[0];
			// page is the session's live buffer for page 0. Arrays.copyOf runs on every poll, so
			// each wait compares the ECU with the buffer's current first size bytes.
			int size = session.getPageStates()[0].getSize();
			RangedVariable reqFuel = (RangedVariable) session.findChannel("reqFuel");
			reqFuel.setValue(0, 12.3f);
			CommandDispatcher.queueParameter(session, reqFuel);
			Table2DField ve = (Table2DField) session.findChannel("veTable");
			ve.setValue(1, 2, 77);
			// Only that one cell is queued, at the index getIndex(1, 2) gives.
			CommandDispatcher.queueParameterAt(session, ve, ve.getIndex(1, 2));
			PhoneHost.await(() -> Arrays.equals(rig.ecu.page(0), Arrays.copyOf(page, size)), 5000);
			// At this point the page is written but not yet burned.
			assertFalse(Arrays.equals(rig.ecu.burned(0), Arrays.copyOf(page, size)));
			CommandDispatcher.queueRead(session, 0);
			PhoneHost.await(() -> Arrays.equals(rig.ecu.burned(0), Arrays.copyOf(page, size)), 5000);

			ElleRenApplication.postMessage(new TextCommand(session, session.findKeyValue("cmd_reset").getValue()));
			// The command's value comes from the cmd_reset key. The wait ends once the ECU lists
			// cmd_reset as served.
			PhoneHost.await(() -> rig.ecu.served().contains("cmd_reset"), 5000);

			Page pageState = session.getPageStates()[0];
			pageState.getWriteWholeCommand().parse("w%2o%2c%v");
			pageState.getWriteChunkCommand().parse("");
			reqFuel.setValue(0, 4.5f);
			ve.setValue(0, 0, 11);
			// Only reqFuel is queued although a cell changed too. The wait expects the ECU's whole
			// page 0 to match, both changes included.
			CommandDispatcher.queueParameter(session, reqFuel);
			PhoneHost.await(() -> Arrays.equals(rig.ecu.page(0), Arrays.copyOf(page, size)), 5000);
		} finally {
			rig.close();
		}
	}
}
