package com.elleren.comms.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elleren.PhoneHost;
import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.event.EventBus;
import com.elleren.event.SignalEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CommServiceTest {
	EcuRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new EcuRig().open();
	}

	@After
	public void tearDown() {
		rig.close();
	}

	@Test
	public void connectItemConnectsDisconnectsAndCancels() throws Exception {
		assertEquals("Disconnected", rig.statusShown());
		rig.connect();
		assertEquals("Connected", rig.statusShown());
		assertEquals(rig.dashboard.getString(R.string.disconnect), rig.connectItemTitle());
		rig.tapConnect();
		rig.awaitState(ConnectionState.DISCONNECTED, 5000);
		assertEquals("Disconnected", rig.statusShown());
		assertEquals(rig.dashboard.getString(R.string.connect), rig.connectItemTitle());

		// An ECU whose listen queue is full: the link does not come up and the item cancels it.
		List<Socket> queued = new ArrayList<>();
		try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			try {
				while (queued.size() < 10) {
					Socket waiting = new Socket();
					queued.add(waiting);
					waiting.connect(full.getLocalSocketAddress(), 300);
				}
			} catch (IOException queueFull) {
			}
			AppPreferences.putStringByResId(R.string.prefkey_ECU_port, String.valueOf(full.getLocalPort()));
			rig.tapConnect();
			long start = System.currentTimeMillis();
			PhoneHost.await(() -> System.currentTimeMillis() - start > 500, 1000);
			assertEquals(ConnectionState.CONNECTING, rig.state());
			assertEquals("Connecting...", rig.statusShown());
			assertEquals(rig.dashboard.getString(R.string.cancel_connection), rig.connectItemTitle());
			rig.tapConnect();
			rig.awaitState(ConnectionState.DISCONNECTED, 5000);
		} finally {
			for (Socket waiting : queued) {
				waiting.close();
			}
		}
	}

	/** The data logging item starts a log of the polled values and stops it. */
	@Test
	public void loggingItemWritesALog() throws Exception {
		rig.connect();
		shadowOf(rig.dashboard).clickMenuItem(R.id.datalogging);
		assertTrue(rig.service().isLogging());
		String started = ShadowToast.getTextOfLatestToast();
		String name = started.substring(started.lastIndexOf(' ') + 1);
		assertEquals(rig.dashboard.getString(R.string.logging_started) + " " + name, started);
		long start = System.currentTimeMillis();
		PhoneHost.await(() -> System.currentTimeMillis() - start > 1000, 2000);
		shadowOf(rig.dashboard).clickMenuItem(R.id.datalogging);
		assertFalse(rig.service().isLogging());
		assertEquals(rig.dashboard.getString(R.string.logging_stopped), ShadowToast.getTextOfLatestToast());
		// The log's writer closes the file once it has written the rows queued before the stop.
		File log = new File(ElleRenApplication.getProject().getLogDirectory(), name);
		PhoneHost.await(() -> log.length() > 0, 5000);
		List<String> rows = Files.readAllLines(log.toPath());
		assertTrue(rows.get(2).contains("RPM"));
		assertTrue(rows.size() > 5);
	}

	@Test
	public void lostLinkIsRetriedUntilTheEcuIsBack() throws Exception {
		rig.connect();
		rig.ecu.stop();
		rig.awaitState(ConnectionState.RECONNECT_ATTEMPT, 10000);
		assertEquals("Reconnecting", rig.statusShown());
		// The first try finds nothing and waits for the next.
		PhoneHost.await(() -> ConnectionState.tries == 2, 10000);
		rig.ecu.start(rig.port);
		rig.awaitState(ConnectionState.CONNECTED, 20000);
	}

	/**
	 * A service that has been destroyed no longer follows the bus: a signal leaves it shut down.
	 */
	@Test
	public void destroyedServiceIgnoresBusEvents() {
		CommService destroyed = Robolectric.buildService(CommService.class).create().destroy().get();
		EventBus.INSTANCE.post(new SignalEvent(this));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(ConnectionState.SHUTDOWN, destroyed.state);
	}

	/**
	 * No ECU listening: a first connect gives up at once. An ECU that never answers, or answers
	 * with frames the app cannot read, is not taken as connected: the link is retried, and given
	 * up once the ECU is gone for three tries.
	 */
	@Test
	public void unreachableSilentOrGarbledEcuIsNotConnected() throws Exception {
		rig.ecu.stop();
		rig.tapConnect();
		PhoneHost.await(() -> {
			assertNotEquals(ConnectionState.RECONNECT_ATTEMPT, rig.state());
			return rig.state() == ConnectionState.DISCONNECTED && rig.service().connection != null
					&& !rig.service().connection.isConnected();
		}, 5000);
		for (boolean garble : new boolean[] {false, true}) {
			try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				Thread ecu = new Thread(() -> answer(server, garble));
				ecu.setDaemon(true);
				ecu.start();
				AppPreferences.putStringByResId(R.string.prefkey_ECU_port, String.valueOf(server.getLocalPort()));
				rig.tapConnect();
				PhoneHost.await(() -> {
					assertNotEquals(ConnectionState.CONNECTED, rig.state());
					return rig.state() == ConnectionState.RECONNECT_ATTEMPT;
				}, 20000);
			}
			PhoneHost.await(() -> {
				assertNotEquals(ConnectionState.CONNECTED, rig.state());
				return rig.state() == ConnectionState.DISCONNECTED;
			}, 20000);
		}
	}

	/**
	 * Reads requests; a garbling ECU answers the signature query as the demo ECU does and every
	 * other request with a frame of the right length but no header.
	 */
	private static void answer(ServerSocket server, boolean garble) {
		try (Socket client = server.accept()) {
			InputStream in = client.getInputStream();
			OutputStream out = client.getOutputStream();
			byte[] request = new byte[64];
			int n;
			while ((n = in.read(request)) > 0) {
				if (garble) {
					byte[] frame = new byte[34];
					Arrays.fill(frame, request[0]);
					out.write(n == 1 && request[0] == 'Q' ? "DTA".getBytes(StandardCharsets.ISO_8859_1) : frame);
				}
			}
		} catch (IOException ignored) {
		}
	}
}
