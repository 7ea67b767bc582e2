/*
 * Test helpers that reset the game's statics through reflection to the values a new process starts
 * with, start the activity through Robolectric, and drain the main looper so that work posted by
 * the view controller runs. start resets and then launches. startPlaying also closes the engine's
 * loading screen and empties the recorded native calls, so each test sees only its own calls.
 * engine invokes Natives methods by name, and AirplaneModeWifi shadows WifiManager for tests that
 * need Wi-Fi to stay off.
 */
package com.ixvitor.maplelive.googleplayexp;

import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.ixvitor.maplelive.MapleLive;
import com.ixvitor.maplelive.views.ViewController;
import com.ixvitor.skyproject.fw.CMIME;
import com.ixvitor.skyproject.fw.CMThread;
import com.ixvitor.skyproject.opengl.OpenGLRenderer;
import com.ixvitor.stubs.ShadowNatives;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;

/** Starts the game activity as a fresh process would, and runs what the view controller posted. */
final class Game {
	private Game() {
	}

	/** Clears the statics that one game process keeps, as a new process would have them. */
	static void newProcess() {
		ShadowNatives.reset();
		set(MapleLive.class, "m_bGameStarted", false);
		set(MapleLive.class, "m_GLSurfaceView", null);
		set(MapleLive.class, "m_MainThread", null);
		set(MapleLive.class, "m_AudioMgr", null);
		set(MapleLive.class, "MapleC2DMRegistrationID", null);
		set(ViewController.class, "mViewController", null);
		set(CMIME.class, "mImeIstens", null);
		set(CMThread.class, "mThreadIstens", null);
		set(OpenGLRenderer.class, "m_Started", false);
		// CMThread's run and wait flags are written directly rather than through set, putting the
		// thread back to running and not waiting.
		CMThread.isRun = true;
		CMThread.isWait = false;
	}

	static ActivityController<MapleLiveActivity_G_EXP> start() {
		newProcess();
		return launch();
	}

	/** Starts the game and lets the engine's first screen through: progress closed, fade done, calls cleared. */
	static MapleLiveActivity_G_EXP startPlaying() {
		MapleLiveActivity_G_EXP game = start().get();
		closeProgressAndFade();
		ShadowNatives.calls.clear();
		return game;
	}

	/** Starts the game in the process as it is, with the engine's flags as the test set them. */
	static ActivityController<MapleLiveActivity_G_EXP> launch() {
		// setup runs the lifecycle up to a resumed, visible activity. idle then runs whatever
		// those callbacks posted to the main looper.
		ActivityController<MapleLiveActivity_G_EXP> controller = Robolectric.buildActivity(MapleLiveActivity_G_EXP.class).setup();
		idle();
		return controller;
	}

	/** The engine closes the progress bar; the fade-out then runs to its end. */
	static void closeProgressAndFade() {
		engine("OnCloseProgressbar");
		// idleFor advances the main looper's clock, so delayed fade steps due within 1000 ms run
		// without a real wait.
		idleFor(1000);
	}

	static void idle() {
		shadowMainLooper().idle();
	}

	static org.robolectric.shadows.ShadowLooper shadowMainLooper() {
		return shadowOf(Looper.getMainLooper());
	}

	/** Runs the posted messages and those due within the given time, such as the fade steps. */
	static void idleFor(long millis) {
		shadowMainLooper().idleFor(java.time.Duration.ofMillis(millis));
	}

	static void set(Class<?> owner, String name, Object value) {
		try {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			// The null receiver only works for static fields. An instance field name throws
			// NullPointerException, which is not caught here.
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Calls the Natives method the engine calls, private or not, by its name. */
	static Object engine(String name, Object... args) {
		try {
			// The first method with this name and argument count that getDeclaredMethods returns
			// is the one invoked. Argument types are not compared, so overloads with equal counts
			// are not told apart.
			for (java.lang.reflect.Method m : com.ixvitor.skyproject.jni.Natives.class.getDeclaredMethods()) {
				if (!m.getName().equals(name) || m.getParameterCount() != args.length)
					continue;
				m.setAccessible(true);
				boolean isStatic = java.lang.reflect.Modifier.isStatic(m.getModifiers());
				// Instance methods get a fresh Natives object on every call.
				return m.invoke(isStatic ? null : new com.ixvitor.skyproject.jni.Natives(), args);
			}
		} catch (java.lang.reflect.InvocationTargetException e) {
			// The engine method's own exception is unwrapped, so the failure shows its real cause.
			throw new AssertionError(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// Reached only when no declared method matched both the name and the argument count.
		throw new AssertionError("no Natives." + name);
	}

	static Object get(Object owner, String name) {
		return get(owner.getClass(), owner, name);
	}

	/** A field's value; with a null instance, the class's static field. */
	static Object get(Class<?> type, Object instance, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(instance);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Test-only: Wi-Fi as a device has it in airplane mode: off, and each request to turn it on takes 100 ms and fails. */
	@Implements(WifiManager.class)
	public static class AirplaneModeWifi extends ShadowWifiManager {
		static void airplaneMode() {
			Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		}

		private static boolean on() {
			// Reads the global airplane-mode setting that airplaneMode writes, treating an unset
			// value as 0 (off).
			return Settings.Global.getInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
		}

		@Implementation
		protected boolean isWifiEnabled() {
			// In airplane mode Wi-Fi always reports off, whatever the base shadow holds.
			return !on() && super.isWifiEnabled();
		}

		@Implementation
		protected boolean setWifiEnabled(boolean enabled) {
			// Turning Wi-Fi off, or turning it on outside airplane mode, goes to the base shadow.
			// Turning it on in airplane mode sleeps 100 ms and reports failure.
			if (!enabled || !on())
				return super.setWifiEnabled(enabled);
			SystemClock.sleep(100);
			return false;
		}
	}
}
