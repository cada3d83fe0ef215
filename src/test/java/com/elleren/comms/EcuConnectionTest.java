/*
 * Checks live polling end to end: EcuRig opens the dashboard and connects over TCP to an
 * EcuStandIn. The main definition's rpm variable must then keep changing within 0 to 8000. The
 * data container's version string, parsed as a float, must also rise above 1.
 */
package com.elleren.comms;

import static org.junit.Assert.assertTrue;

import com.elleren.PhoneHost;
import com.elleren.ElleRenApplication;
import com.elleren.comms.service.EcuRig;
import com.elleren.ecu.EcuSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EcuConnectionTest {

	/** Once connected the realtime block is polled: the gauges' channels follow the ECU and the rate is shown. */
	@Test
	public void pollingMovesChannelsAndCountsTheRate() throws Exception {
		EcuRig rig = new EcuRig().open();
		try {
			rig.connect();
			EcuSession session = ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition();
			Set<Float> rpms = new HashSet<>();
			PhoneHost.await(() -> {
				float rpm = session.findVariable("rpm").getValue();
				assertTrue(rpm >= 0 && rpm <= 8000);
				rpms.add(rpm);
				// Returns true only once four distinct rpm values have been seen, so an rpm that
				// stays fixed times the test out after 5 s.
				return rpms.size() > 3;
			}, 5000);
			// The rate is published every three seconds.
			PhoneHost.await(() -> Float.parseFloat(ElleRenApplication.getDataContainer().getVersion()) > 1, 8000);
		} finally {
			rig.close();
		}
	}
}
