/*
 * Singleton that feeds device motion, compass heading and GPS readings into named output variables
 * from OutputVariableRegistry. The constructor looks up the system services, default sensors and
 * variables, start2 registers for sensor and fine location updates, and stop2 removes them all.
 * Linear acceleration is copied straight to the X, Y and Z variables. Accelerometer and
 * magnetometer samples are low-pass filtered and combined into Azimuth, and location and provider
 * status fill the GPS variables.
 */
package com.elleren.sensor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.h.lookup.OutputVariableRegistry;
import com.elleren.h.model.ObservableVariable;
import com.elleren.log.DebugLog;

/**
 * The suppression covers sensor constants that lint flags as newer than the minimum API level.
 */
@SuppressLint("InlinedApi")
public enum SensorGpsMonitor implements SensorEventListener, LocationListener {

	INSTANCE;

    private final static String TAG = SensorGpsMonitor.class.getName();
    private SensorManager sensorManager;
    private LocationManager locationManager;
	Sensor linearAccelSensor = null;
    private Sensor magneticSensor = null;
    private Sensor accelerometerSensor = null;
	/**
	 * True only after requestLocationUpdates ran, so removeUpdates is called only when a provider
	 * was registered.
	 */
	private boolean started;
	
	private ObservableVariable latitude = null;
    /**
     * Filter state kept across events and across stop and start; all zeros at first.
     */
    private float[] accelValues = new float[3];
    private float[] magnetValues = new float[3];
    /**
     * Output buffers that SensorManager refills on every event, instead of allocating new arrays.
     */
    float[] rotationMatrix = new float[9];
    float[] inclinationMatrix = new float[9];
    float[] orientation = new float[3];
    
    // Output Variables
    private ObservableVariable gpsState;
    private ObservableVariable gpsAccuracy;
    private ObservableVariable gpsSats;
    private ObservableVariable longitude;
    private ObservableVariable gpsTime;
    private ObservableVariable gpsAltitude;
    private ObservableVariable gpsBearing;
    private ObservableVariable gpsSpeed;
    private ObservableVariable xAccel;
    private ObservableVariable yAccel;
    private ObservableVariable zAccel;
    private ObservableVariable azimuth;
	
	@SuppressLint("InlinedApi")
	SensorGpsMonitor(){
		DebugLog.getInstance().logDebug("Sensor manager creation");
		Context context = ElleRenApplication.getAppContext(); 
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // getDefaultSensor returns null when the device lacks that sensor, and start2 skips those.
        linearAccelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        
        gpsState = OutputVariableRegistry.INSTANCE.getOrCreateVariable("GPSState");
        gpsAccuracy = OutputVariableRegistry.INSTANCE.getOrCreateVariable("GPSAccuracy");
        gpsAccuracy = OutputVariableRegistry.INSTANCE.getOrCreateVariable("GPSAccuracy");
        gpsSats = OutputVariableRegistry.INSTANCE.getOrCreateVariable("GPSNumSats");
        latitude = OutputVariableRegistry.INSTANCE.getOrCreateVariable("Latitude");
        longitude = OutputVariableRegistry.INSTANCE.getOrCreateVariable("Longitude");
        gpsTime = OutputVariableRegistry.INSTANCE.getOrCreateVariable("GPSTime");
        gpsAltitude = OutputVariableRegistry.INSTANCE.getOrCreateVariable("GPSAltitude");
        gpsBearing = OutputVariableRegistry.INSTANCE.getOrCreateVariable("GPSBearing");
        gpsSpeed = OutputVariableRegistry.INSTANCE.getOrCreateVariable("GPSSpeed");
        xAccel = OutputVariableRegistry.INSTANCE.getOrCreateVariable("XAcceleration");
        yAccel = OutputVariableRegistry.INSTANCE.getOrCreateVariable("YAcceleration");
        zAccel = OutputVariableRegistry.INSTANCE.getOrCreateVariable("ZAcceleration");
        azimuth = OutputVariableRegistry.INSTANCE.getOrCreateVariable("Azimuth");
	}

 
    /**
     * start2, stop2, unregisterAll and onSensorChanged all lock this instance, so sensor handling
     * never runs in the middle of registering or unregistering.
     */
    public final synchronized void start2() {
        Log.d(TAG, "start()");
        if (linearAccelSensor != null)
        	sensorManager.registerListener(this, linearAccelSensor, SensorManager.SENSOR_DELAY_NORMAL);
        
        if (accelerometerSensor != null)
        	sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (magneticSensor != null)
        	sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // With enabledOnly false, the best fine-accuracy provider is returned even if it is
        // disabled. Updates are requested at most every 100 ms with no minimum distance.
        String bestProvider = locationManager.getBestProvider(criteria, false);
        if(bestProvider != null){
            locationManager.requestLocationUpdates(bestProvider, 100L, 0.0f, this);
            started = true;
        }
    }

    public final synchronized void stop2() {
        Log.d(TAG, "stop()");
        unregisterAll();
    }

    private synchronized void unregisterAll() {
    	// One call removes this listener from every sensor it was registered for.
    	sensorManager.unregisterListener(this);
        if (started) {
        	locationManager.removeUpdates(this);
        	started = false;
        }
    }


	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	/**
	 * Each filtered value becomes 97% of the old value plus 3% of the new sample. From zero, a
	 * steady 9.81 reading gives 0.29 after one event and reaches half its value after about 23
	 * events.
	 */
	private final float LOW_PASS_ALPHA = 0.97f;

	@Override
	public final void onSensorChanged(SensorEvent event) {
        synchronized (this){
            if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION){
                xAccel.setValue(event.values[0]);
                yAccel.setValue(event.values[1]);
                zAccel.setValue(event.values[2]);
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Add some low-pass filtering
                accelValues[0] = accelValues[0]*LOW_PASS_ALPHA + event.values[0]*(1-LOW_PASS_ALPHA);
                accelValues[1] = accelValues[1]*LOW_PASS_ALPHA + event.values[1]*(1-LOW_PASS_ALPHA);
                accelValues[2] = accelValues[2]*LOW_PASS_ALPHA + event.values[2]*(1-LOW_PASS_ALPHA);
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
                magnetValues[0] = magnetValues[0]*LOW_PASS_ALPHA + event.values[0]*(1-LOW_PASS_ALPHA);
                magnetValues[1] = magnetValues[1]*LOW_PASS_ALPHA + event.values[1]*(1-LOW_PASS_ALPHA);
                magnetValues[2] = magnetValues[2]*LOW_PASS_ALPHA + event.values[2]*(1-LOW_PASS_ALPHA);
            }

            // This runs on every event of any type. getRotationMatrix returns false when the
            // vectors can't give an orientation, such as while the filtered arrays are still near
            // zero, and azimuth then keeps its last value.
            if(SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelValues, magnetValues)){
                // Found the rotation and inclination matrices, now calculate the orientation angles
                SensorManager.getOrientation(rotationMatrix, orientation);
                float deg = (float) Math.toDegrees(orientation[0]);
                // orientation[0] is the azimuth in radians from -π to π. Adding 360 and taking the
                // remainder maps -90° to 270 and keeps 45° at 45.
                azimuth.setValue((deg + 360.0f) % 360.0f);
            }
        }
	}
	
	@Override
	public final void onLocationChanged(Location location) {
        // Location values go to their own variables and never touch the filter arrays, so this
        // callback takes no lock.
        latitude.setValue(location.getLatitude());
        longitude.setValue(location.getLongitude());
        gpsTime.setValue(location.getTime());
        gpsSpeed.setValue(location.getSpeed());
        gpsBearing.setValue(location.getBearing());
        gpsAltitude.setValue(location.getAltitude());
        gpsAccuracy.setValue(location.getAccuracy());
	}
	
	@Override
	public final void onProviderDisabled(String provider) {
	}
	
	@Override
	public final void onProviderEnabled(String provider) {
	}
	
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
        // status is the provider's raw status code. The satellite count comes from the
        // "satellites" extra, and is 0 when the extras or the key are missing.
        gpsState.setValue(status);
        gpsSats.setValue(extras != null ? extras.getInt("satellites", 0) : 0);
	}
}
