// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;

/**
 * A full-screen node that can take touches (from the director) and accelerometer readings (from
 * Android's sensor) while it is running and enabled.
 */
public class CCLayer extends CCNode {
    /** Sensor delay passed to SensorManager.registerListener. */
    public float accelerometerUpdateRate = SensorManager.SENSOR_DELAY_GAME;

    private boolean touchEnabled, accelerometerEnabled;

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent e) {
            ccAccelerometerChanged(e.values[0], e.values[1], e.values[2]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public CCLayer() {
        // This stub fixes the size at 480x320, while the cocos2d-android CCLayer takes its content
        // size from the director's winSize.
        setContentSize(480, 320);
        setIsRelativeAnchorPoint(false);
    }

    public void setIsTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public boolean ccTouchesBegan(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }

    public void setIsAccelerometerEnabled(boolean enabled) {
        if (isRunning() && enabled != accelerometerEnabled)
            listenToSensor(enabled);
        accelerometerEnabled = enabled;
    }

    public void ccAccelerometerChanged(float x, float y, float z) {
    }

    @Override
    public void onEnter() {
        super.onEnter();
        if (accelerometerEnabled)
            listenToSensor(true);
    }

    @Override
    public void onExit() {
        super.onExit();
        if (accelerometerEnabled)
            listenToSensor(false);
    }

    private void listenToSensor(boolean on) {
        SensorManager sm = (SensorManager) CCDirector.sharedDirector().getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (on)
            sm.registerListener(sensorListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), (int) accelerometerUpdateRate);
        else
            sm.unregisterListener(sensorListener);
    }
}
