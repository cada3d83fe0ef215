/*
 * Checks that SensorGpsMonitor turns phone sensor and GPS events into the output variables that
 * the project's sensor gauges read. It also checks that a GPS status without extras counts no
 * satellites. The first test hands the monitor singleton this run's SensorManager, LocationManager
 * and sensors by reflection, and lets the dashboard start it. It then feeds one GPS fix and a
 * series of sensor events through Robolectric's shadows and reads each gauge channel from
 * OutputVariableRegistry.
 */
package com.elleren.sensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.elleren.activity.ScreensHost;
import com.elleren.dashboard.DashboardActivity;
import com.elleren.ecu.EcuSession;
import com.elleren.gauge.Gauge;
import com.elleren.h.lookup.OutputVariableRegistry;
import com.elleren.project.persisted.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SensorGpsMonitorTest {

	@Test
	public void phoneSensorsFeedTheSensorGauges() throws Exception {
		Project project = ScreensHost.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The three sensor types the monitor reads. types[0], types[1] and types[2] also pick the
		// default sensor for each field set below.
		int[] types = { Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD };
		for (int type : types) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
		}
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// the monitor is made once a process; an earlier start in this JVM left it this start's phone
		SensorGpsMonitor monitor = SensorGpsMonitor.INSTANCE;
		// The field names must match SensorGpsMonitor's own fields. The sensors set here are the
		// same objects the events below are sent for.
		ReflectionHelpers.setField(monitor, "sensorManager", sensors);
		ReflectionHelpers.setField(monitor, "locationManager", locations);
		ReflectionHelpers.setField(monitor, "linearAccelSensor", sensors.getDefaultSensor(types[0]));
		ReflectionHelpers.setField(monitor, "accelerometerSensor", sensors.getDefaultSensor(types[1]));
		ReflectionHelpers.setField(monitor, "magneticSensor", sensors.getDefaultSensor(types[2]));

		// the dashboard starts the monitor when it shows
		Robolectric.buildActivity(DashboardActivity.class).setup();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.12);
		fix.setSpeed(12.5f);
		fix.setAltitude(35);
		fix.setBearing(90);
		fix.setAccuracy(4);
		// The fix goes to the monitor's location listener, and idling the main looper runs
		// whatever that delivery posted.
		shadowOf(locations).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		// One linear acceleration reading sets the X, Y and Z acceleration channels to 1.5, -2 and
		// 0.25.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(sensors.getDefaultSensor(types[0]), new float[] { 1.5f, -2f, 0.25f }).build());
		// held flat, the top of the phone to magnetic north-east
		for (int i = 0; i < 300; i++) {
			// Gravity along z and a field with equal negative x and positive y parts are sent as
			// 300 identical pairs. Azimuth is read after the last pair, with a 0.5 degree
			// tolerance.
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(sensors.getDefaultSensor(types[1]), new float[] { 0, 0, 9.81f }).build());
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(sensors.getDefaultSensor(types[2]), new float[] { -20, 20, -40 }).build());
		}

		Map<String, Float> expected = new HashMap<String, Float>();
		expected.put("GPSSpeed", 12.5f);
		expected.put("GPSAltitude", 35f);
		expected.put("GPSAccuracy", 4f);
		expected.put("GPSBearing", 90f);
		expected.put("XAcceleration", 1.5f);
		expected.put("YAcceleration", -2f);
		expected.put("ZAcceleration", 0.25f);
		expected.put("Azimuth", 45f);
		EcuSession session = project.getECUDefinitionProvider().getMainDefinition();
		int shown = 0;
		// Only gauges whose getUnits value is a key of expected are checked. shown then proves
		// that each of the eight channels has a gauge.
		for (Gauge gauge : session.getProfileCatalog().getGauges()) {
			// a gauge's channel is the third value of its definition line
			Float value = expected.get(gauge.getUnits());
			if (value != null) {
				assertEquals(gauge.getName(), value, OutputVariableRegistry.INSTANCE.findVariable(gauge.getUnits(), session).getValue(), 0.5f);
				shown++;
			}
		}
		assertEquals(expected.size(), shown);
		// Latitude has no entry in expected, so it is read straight from the registry with a
		// tighter 1e-4 tolerance.
		assertEquals(51.5f, OutputVariableRegistry.INSTANCE.findVariable("Latitude", session).getValue(), 1e-4f);
	}

	@Test
	public void statusWithoutExtrasCountsNoSatellites() throws Exception {
		Project project = ScreensHost.start();
		Bundle extras = new Bundle();
		extras.putInt("satellites", 7);
		// The second update carries null extras, and GPSNumSats drops from the first update's 7 to
		// 0.
		SensorGpsMonitor.INSTANCE.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, extras);
		SensorGpsMonitor.INSTANCE.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null);
		EcuSession session = project.getECUDefinitionProvider().getMainDefinition();
		assertEquals(0, OutputVariableRegistry.INSTANCE.findVariable("GPSNumSats", session).getValue(), 0);
	}
}
