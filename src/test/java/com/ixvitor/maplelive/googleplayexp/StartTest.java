/*
 * Drives the launcher and the store activity through their lifecycles under Robolectric. At each
 * step it checks what reaches the engine and the screen: the launcher's route, the engine's Init
 * entries, push registration, the licence refusal dialog, pause and resume with the fade-in, and
 * finishing. Game.start() supplies a set-up activity controller. ShadowNatives records each engine
 * call by name and arguments, and the asserts read those records.
 */
package com.ixvitor.maplelive.googleplayexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixvitor.maplelive.MapleLive;
import com.ixvitor.maplelive.MapleLiveStartActivity;
import com.ixvitor.maplelive.views.ViewController;
import com.ixvitor.skyproject.fw.CMThread;
import com.ixvitor.skyproject.jni.Natives;
import com.ixvitor.stubs.ShadowNatives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherRoutesToTheStoreActivityAndFinishes() {
		// setup runs create through resume. The launcher starts the store activity with clear-top
		// and new-task flags, then finishes itself.
		MapleLiveStartActivity start = Robolectric.buildActivity(MapleLiveStartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MapleLiveActivity_G_EXP.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
		assertTrue(start.isFinishing());
	}

	@Test
	public void gameStartInitsTheEngineChecksBillingAndShowsTheLicenceRefusal() {
		MapleLiveActivity_G_EXP game = Game.start().get();

		Intent register = shadowOf(game).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		// The first argument to Init is a String[] of eleven entries. Slot 4 carries the push
		// registration id, which is empty here because none has been saved.
		String[] entries = (String[]) ShadowNatives.calls("Init").get(0)[0];
		assertEquals(Arrays.asList(MapleLive.GetRealDeviceMacAddress(), "US", "en", Build.MODEL, "", Build.ID,
				Build.VERSION.SDK, MapleLiveActivity_G_EXP.AID, "MapleLive", game.getPackageName(), "G"), Arrays.asList(entries));
		// The GL view sits inside gl_container. The progress layout stays visible until the first
		// frame, and the IME text is hidden.
		assertTrue(game.findViewById(R.id.gl_container) == MapleLive.m_GLSurfaceView.getParent());
		assertEquals(View.VISIBLE, game.findViewById(R.id.PbLayout).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.IMEText).getVisibility());
		assertTrue(game.getPreferences(0).getBoolean("db_initialized", false));

		// Here the licence check refuses. The loop is not running, and pressing OK in the dialog
		// finishes the activity.
		AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(refusal.isShowing());
		assertFalse(CMThread.isRun);
		refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void savedRegistrationIdSkipsRegisterAndReachesTheEngine() {
		Game.newProcess();
		// The id is saved before the activity is built, so the start reads it.
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
				.edit().putString("gcm_registration_id", "reg-1").commit();
		MapleLiveActivity_G_EXP game = Robolectric.buildActivity(MapleLiveActivity_G_EXP.class).setup().get();
		// With a saved id, no REGISTER service is started, and the id fills slot 4 of Init.
		assertNull(shadowOf(game).getNextStartedService());
		assertEquals("reg-1", ((String[]) ShadowNatives.calls("Init").get(0)[0])[4]);
	}

	@Test
	@Config(shadows = Game.AirplaneModeWifi.class)
	public void firstStartInAirplaneModeStillReachesTheEngine() {
		// Even in airplane mode the engine still receives all eleven entries and the view is
		// attached.
		Game.AirplaneModeWifi.airplaneMode();
		MapleLiveActivity_G_EXP game = Game.start().get();
		assertEquals(11, ((String[]) ShadowNatives.calls("Init").get(0)[0]).length);
		assertTrue(game.findViewById(R.id.gl_container) == MapleLive.m_GLSurfaceView.getParent());
	}

	@Test
	public void pauseResumeReachTheEngineResumeFadesInAndFinishingKillsTheGame() throws Exception {
		ActivityController<MapleLiveActivity_G_EXP> controller = Game.start();
		MapleLiveActivity_G_EXP game = controller.get();
		Game.closeProgressAndFade();
		controller.pause();
		assertEquals("nativePause", ShadowNatives.calls.get(ShadowNatives.calls.size() - 1).name);
		controller.resume();
		assertEquals("nativeResume", ShadowNatives.calls.get(ShadowNatives.calls.size() - 1).name);
		Game.idle();
		// On resume the fade view shows fully black. Its alpha drops within 120 ms, and the view
		// is hidden after about a second.
		View fade = game.findViewById(ViewController.VIEWID_FADE);
		assertEquals(View.VISIBLE, fade.getVisibility());
		android.graphics.Paint black = (android.graphics.Paint) Game.get(fade, "mFadePaint");
		assertEquals(255, black.getAlpha());
		Game.idleFor(120);
		assertTrue(black.getAlpha() < 255);
		assertEquals(View.VISIBLE, fade.getVisibility());
		Game.idleFor(1000);
		assertEquals(View.GONE, fade.getVisibility());

		// Finishing the activity and then stopping it empties the cache folder and detaches the GL
		// view.
		File cached = new File(game.getCacheDir(), "cached.bin");
		assertTrue(cached.createNewFile());
		game.finish();
		controller.pause().stop();
		assertFalse(cached.exists());
		assertNull(MapleLive.m_GLSurfaceView.getParent());
		controller.destroy();
	}

	@Test
	public void secondCreateInTheSameProcessKeepsTheRunningGame() {
		ActivityController<MapleLiveActivity_G_EXP> first = Game.start();
		Object view = MapleLive.m_GLSurfaceView;
		Object loop = MapleLive.m_MainThread;
		// A second create in the same process finishes at once and leaves the shared view and loop
		// as they were.
		ActivityController<MapleLiveActivity_G_EXP> second = Robolectric.buildActivity(MapleLiveActivity_G_EXP.class).create();
		assertTrue(second.get().isFinishing());
		second.destroy();
		assertTrue(view == MapleLive.m_GLSurfaceView && loop == MapleLive.m_MainThread);
		assertTrue(first.get().findViewById(R.id.gl_container) == MapleLive.m_GLSurfaceView.getParent());
		// OnDestroy from the engine finishes the first activity.
		Natives.OnDestroy();
		assertTrue(first.get().isFinishing());
	}

	@Test
	public void engineOnDestroyFinishesTheActivity() {
		MapleLiveActivity_G_EXP game = Game.start().get();
		Natives.OnDestroy();
		assertTrue(game.isFinishing());
	}
}
