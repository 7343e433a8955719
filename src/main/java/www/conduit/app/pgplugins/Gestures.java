/*
 * Turns accelerometer readings into shake events for the page: registerShake subscribes this
 * plugin to the default accelerometer, onSensorChanged computes total acceleration in units of
 * gravity, and a shake is reported when that value drops back below the threshold after exceeding
 * it. unregisterShake, also run by onDestroy, detaches the listener.
 */
package www.conduit.app.pgplugins;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;

public class Gestures extends Plugin implements SensorEventListener {
	private static final String REGISTER_SHAKE = "registerShake";
	private static final String UNREGISTER_SHAKE = "unregisterShake";
	/**
	 * Measured in multiples of gravity; a device at rest reads about 1.
	 */
	private static final double SHAKE_THRESHOLD = 2.5d;
	
	private SensorManager m_sensorManager;
	/**
	 * Force from the previous reading; starts at 0, so the first reading can never fire.
	 */
	private double m_prevForce;

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		if (action.equals(REGISTER_SHAKE)) {
			return registerShake();
		}
		else if (action.equals(UNREGISTER_SHAKE)) {
			return unregisterShake();
		}
		
		return new PluginResult(Status.ERROR);
	}

	private PluginResult unregisterShake() {
		if (m_sensorManager != null) {
			m_sensorManager.unregisterListener(this);
			m_sensorManager = null;
		}
		
		return new PluginResult(Status.OK);
	}

	private PluginResult registerShake() {
		m_sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		
		Sensor accelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        boolean accelSupported = m_sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        
        PluginResult retVal;
        if (!accelSupported) {
            m_sensorManager.unregisterListener(this);
            retVal = new PluginResult(Status.ERROR);
        }
        else {
        	retVal = new PluginResult(Status.OK);
        }
        
		return retVal;
	}

	@Override
	public void onDestroy() {
		// the activity is gone: no more shakes for it
		unregisterShake();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// we don't care
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		
		double force = 0;

		// Each axis is divided by gravity before squaring, so force is the vector length in g.
		force += Math.pow((event.values[0] / SensorManager.GRAVITY_EARTH), 2.0);
		force += Math.pow((event.values[1] / SensorManager.GRAVITY_EARTH), 2.0);
		force += Math.pow((event.values[2] / SensorManager.GRAVITY_EARTH), 2.0);
		force = Math.sqrt(force);

		// Fires on the falling edge: about 3.0 g (one axis at 29.4) followed by about 1.0 g gives
		// one event, while readings staying above 2.5 give none until one drops.
		if (force < SHAKE_THRESHOLD && m_prevForce > SHAKE_THRESHOLD) {
			// shake event occurred
			sendJavascript("navigator.gestures.shakeEvent();");
		}

		m_prevForce = force;
	}
}
