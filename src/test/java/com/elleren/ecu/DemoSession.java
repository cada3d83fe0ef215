/*
 * Test helpers for the demo project. start() boots the app and waits for the project to parse.
 * stage() feeds one realtime packet and blocks until a data callback reports it applied.
 * writeProjectFile() puts ini text where the parser finds it first.
 */
package com.elleren.ecu;

import static org.junit.Assert.assertEquals;


import com.elleren.ElleRenApplication;
import com.elleren.PhoneHost;
import com.elleren.file_io.FileManager;
import com.elleren.project.persisted.Project;

import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helper: the app's demo project "DTA" as the app itself creates and parses it at start. */
public final class DemoSession {

	private DemoSession() {
	}

	/** Starts the app and waits for the parse of firmware.ini, AndroidSensors.ini and custom.ini. */
	public static EcuSession start() throws Exception {
		PhoneHost.start();
		Project project = ElleRenApplication.getProject();
		// Parsing runs asynchronously, so this polls for up to 20000 ms until the project is
		// VALID.
		PhoneHost.await(() -> project.getState() == Project.State.VALID, 20000);
		return project.getECUDefinitionProvider().getMainDefinition();
	}

	/** Hands one realtime packet to the session and waits until its daemon has applied it. */
	public static void stage(EcuSession session, byte... packet) throws InterruptedException {
		final CountDownLatch applied = new CountDownLatch(1);
		DataCallback callback = new DataCallback() {
			@Override
			public void onDataReceived() {
				applied.countDown();
			}
		};
		session.addDataCallback(callback);
		// A packet staged while the daemon is not yet waiting is dropped, as on a phone: resend it.
		for (int i = 0; i < 25 && applied.getCount() > 0; i++) {
			session.stageIncomingData(packet);
			applied.await(200, TimeUnit.MILLISECONDS);
		}
		assertEquals(0, applied.getCount());
		// Removed so that later stages wait on their own latch only.
		session.removeDataCallback(callback);
	}

	/** Writes a file into the demo project's folder, where the parser looks before ini/. */
	public static void writeProjectFile(String name, String text) throws Exception {
		OutputStream out = FileManager.createFileStream(ElleRenApplication.getProject().getName(), name);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
