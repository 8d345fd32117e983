package com.fenbenia.AvatarOfWar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the game through its launcher Activity under Robolectric (the host) and drives it: the
 * main looper's clock runs the engine, taps go through the director in 480x320 coordinates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public abstract class GameTestBase {
	protected ActivityController<AvatarOfWarActivity> controller;
	protected AvatarOfWarActivity activity;

	@Before
	public void hostMedia() {
		// Robolectric's MediaPlayer needs to be told about every data source it plays. The tracks
		// last an hour: each lap of a looping track doubles the shadow's pending messages.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	@After
	public void finish() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	protected void launch() {
		controller = Robolectric.buildActivity(AvatarOfWarActivity.class).setup();
		activity = controller.get();
	}

	/** Launches and runs until the main menu is the running scene and its buttons take taps. */
	protected void launchToMenu() {
		launch();
		runFor(7.5f);
	}

	/** A new game in the first slot, started as the Profile screen's New Game button does. */
	protected MainGameLogic startBattle() {
		Define.random.setSeed(1);
		launchToMenu();
		MainGameLogic logic = MainGameLogic.sharedMainGameLogic();
		logic.LoadGame(0);
		runUntilScene(MainGameScene.class, 3);
		return logic;
	}

	/** Runs the game clock; the asset loads on Timer threads are awaited in real time. */
	protected void runFor(float seconds) {
		long steps = (long)(seconds * 1000 / 16);
		for (long i = 0; i < steps; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			awaitLoads();
		}
	}

	/** Runs until the running scene is of the given class, at most the given seconds. */
	protected CCScene runUntilScene(Class<?> type, float seconds) {
		for (int i = 0; i < seconds * 1000 / 16 && !type.isInstance(scene()); i++)
			runFor(0.016f);
		return scene();
	}

	static void awaitLoads() {
		try {
			for (int i = 0; i < 2000 && loading(); i++)
				Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean loading() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-") && t.getState() == Thread.State.RUNNABLE)
				return true;
		return false;
	}

	protected CCScene scene() {
		return CCDirector.sharedDirector().getRunningScene();
	}

	/** Every node of the given class in the running scene, in tree order. */
	protected <T> List<T> findAll(Class<T> type) {
		List<T> out = new ArrayList<>();
		collect(scene(), type, out);
		return out;
	}

	protected <T> T find(Class<T> type) {
		List<T> all = findAll(type);
		return all.isEmpty() ? null : all.get(0);
	}

	private static <T> void collect(CCNode node, Class<T> type, List<T> out) {
		if (node == null)
			return;
		if (type.isInstance(node))
			out.add(type.cast(node));
		for (CCNode child : new ArrayList<>(node.getChildren()))
			collect(child, type, out);
	}

	/** A touch at 480x320 screen coordinates (x right, y down). */
	protected void touch(int action, float x, float y) {
		MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		CCDirector.sharedDirector().dispatchTouch(ev);
		ev.recycle();
	}

	/** Presses at the first point, moves through the others 50 ms apart, releases at the last. */
	protected void stroke(float... xy) {
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			runFor(0.05f);
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		runFor(0.05f);
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		runFor(0.05f);
		touch(MotionEvent.ACTION_UP, x, y);
		runFor(0.05f);
	}

	/** An accelerometer reading along the device's y axis (m/s²), delivered as the sensor would. */
	protected void tilt(float y) {
		SensorManager sensors = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, y, 0}).build());
	}
}
