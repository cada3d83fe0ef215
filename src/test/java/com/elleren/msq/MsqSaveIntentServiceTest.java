/*
 * Checks the tune auto-save path end to end. After the project becomes valid, reqFuel is changed
 * and saveProject is called. The main looper is then moved 20 s so the delayed save starts
 * MsqSaveIntentService, and that service is run by hand with the captured intent. The .msq it
 * writes under DTADroid/Projects/<project name> is parsed as XML, and its reqFuel constant must
 * start with 7.7.
 */
package com.elleren.msq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.elleren.ElleRenApplication;
import com.elleren.PhoneHost;
import com.elleren.comms.service.EcuRig;
import com.elleren.ecu.EcuSession;
import com.elleren.h.model.RangedVariable;
import com.elleren.project.persisted.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.time.Duration;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MsqSaveIntentServiceTest {

	/** A tune change is auto-saved 20 s later: the saver starts the service, which writes the .msq. */
	@Test
	public void changedTuneIsSavedAsMsq() throws Exception {
		Application app = PhoneHost.start();
		PhoneHost.await(() -> ElleRenApplication.getProject() != null
				&& ElleRenApplication.getProject().getState() == Project.State.VALID, 20000);
		Project project = ElleRenApplication.getProject();
		EcuSession session = project.getECUDefinitionProvider().getMainDefinition();
		((RangedVariable) session.findChannel("reqFuel")).setValue(0, 7.7f);
		session.saveProject();
		// Moving the clock the full 20 s makes the queued save due. Robolectric only records the
		// service start, so the service is run explicitly below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		Intent save = shadowOf(app).getNextStartedService();
		assertEquals(MsqSaveIntentService.class.getName(), save.getComponent().getClassName());
		// Flags 0 and start id 1 hand the intent to the service the way a first start would.
		Robolectric.buildService(MsqSaveIntentService.class, save).create().startCommand(0, 1);

		File msq = new File(Environment.getExternalStoragePublicDirectory(""), "DTADroid/Projects/" + project.getName() + "/" + save.getStringExtra("INTENT_EXTRA_FILENAME"));
		PhoneHost.await(() -> msq.length() > 0, 5000);
		NodeList constants = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(msq).getElementsByTagName("constant");
		String reqFuel = null;
		for (int i = 0; i < constants.getLength(); i++) {
			Element constant = (Element) constants.item(i);
			if (constant.getAttribute("name").equals("reqFuel")) {
				reqFuel = constant.getTextContent().trim();
			}
		}
		// The check is by prefix so that extra trailing digits still pass, and the text that was
		// found is the failure message.
		assertTrue(reqFuel, reqFuel.startsWith("7.7"));
	}
}
