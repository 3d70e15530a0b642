/*
 * Activity that hands each callback it overrides to one static jzEntryController. The controller
 * is created on the first onCreate and kept across later instances, and each new instance repoints
 * the controller's static context to itself. Accelerometer events reach the controller only
 * between onResume and onPause.
 */
package com.talderix.id1723432871092;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.talderix.core.jzEntryController;

/**
 * Lifecycle, sensor, permission and result callbacks all go to one shared entry controller. The
 * activity registers itself for the accelerometer while it is resumed.
 */
public class Main extends Activity implements SensorEventListener
{
    private static jzEntryController sEntryController;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Lazy creation lets a re-created activity reuse the existing controller and its state.
		if (sEntryController == null) sEntryController = new jzEntryController();
		
		// Set before the controller's onCreate so it sees the current activity as its context.
		jzEntryController.sContext = this;  
		
		
		sEntryController.onCreate(savedInstanceState);
		
		
	}
	
	
	private final void ______Override_SensorEventListener__________________________________(){}
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		sEntryController.onSensorChanged(event);
	}
	
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		sEntryController.onAccuracyChanged(sensor,accuracy);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		sEntryController.onActivityResult(requestCode,resultCode,data);
		// The controller sees the result before the framework's default handling.
		super.onActivityResult(requestCode,resultCode,data);
	}
	
	@Override
	public void onBackPressed()
	{
		// Super is not called, so the default finish on back happens only if the controller does
		// it.
		sEntryController.onBackPressed();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
		sEntryController.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		sEntryController.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Events arrive at the game delay rate.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		sEntryController.onResume();
	}
	
	
}
