/*
 * Covers in-app purchase and push messaging against the started game. BillingService.allowPayment
 * decides whether a purchase succeeds, and the result reaches the engine through PurchaseCB and
 * the IAPRestore record. The push helper plays the server's part: it broadcasts an intent, then
 * runs MyIntentService on whatever the receiver handed it. The helper checks that the service wake
 * lock is held across that handoff and released after it. The texts and collect helpers flatten a
 * dialog or toast view into lines, so its content can be compared as text.
 */
package com.ixvitor.maplelive.googleplayexp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitor.c2dm.DialogActivity;
import com.ixvitor.c2dm.MyIntentService;
import com.ixvitor.maplelive.MapleLive;
import com.ixvitor.maplelive.googleplayexp.Consts.ResponseCode;
import com.ixvitor.skyproject.fw.CMThread;
import com.ixvitor.stubs.ShadowNatives;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StoreAndPushTest {
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/**
	 * allowPayment persists beyond a single test, so it is reset after each one to keep later
	 * tests unpaid.
	 */
	@After
	public void unpaidAgain() {
		BillingService.allowPayment(false);
	}

	@Test
	public void unpaidPurchaseReportsCancelAndOtherFailuresReportError() {
		MapleLiveActivity_G_EXP game = Game.start().get();
		// When payment is refused, the engine receives code 2 with no order id. A RESULT_ERROR
		// response produces code 3 instead.
		Game.engine("OnOpenPurchase", 2, 0);
		Game.idle();
		assertEquals("[2, 0, null]", Arrays.toString(ShadowNatives.calls("PurchaseCB").get(0)));
		ResponseHandler.responseCodeReceived(game, (BillingService.RequestPurchase) null, ResponseCode.RESULT_ERROR);
		Game.idle();
		assertEquals("[3, 0, null]", Arrays.toString(ShadowNatives.calls("PurchaseCB").get(1)));
	}

	@Test
	public void paidPurchaseWaitsThenRecordsAndReportsTheOrderId() {
		Game.start();
		BillingService.allowPayment(true);
		String previous = null;
		// Two purchases with different candy indices show that each purchase gets its own order
		// id.
		for (int candy : new int[] { 4, 7 }) {
			Game.engine("OnOpenPurchase", 1, candy);
			Game.idle();
			// The wait dialog appears, and nothing reaches the engine until the purchase settles
			// about a second later.
			ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(wait.isShowing());
			assertEquals("Please Wait...", shadowOf(wait).getMessage().toString());
			assertTrue(ShadowNatives.calls("PurchaseCB").isEmpty());
			Game.idleFor(1000);
			assertFalse(wait.isShowing());
			Object[] reported = ShadowNatives.calls("PurchaseCB").get(0);
			String tid = (String) reported[2];
			assertTrue(tid, tid.matches("order-\\d+") && !tid.equals(previous));
			assertEquals("[1, 0, " + tid + "]", Arrays.toString(reported));
			// The IAPRestore record keeps the candy index at byte 2 and the order id as text from
			// byte 5 onward.
			byte[] record = MapleLive.m_File.OpenFile("IAPRestore");
			assertEquals(candy, record[2]);
			assertEquals(tid, new String(record, 5, record.length - 5));
			ShadowNatives.calls.clear();
			previous = tid;
		}
	}

	@Test
	public void billingSupportRestoresTransactionsUntilTheyAreMarkedRestored() {
		for (int run = 0; run < 2; run++) {
			// Reads a private static counter by reflection, so the delta shows how many restore
			// requests one start sends.
			int before = (Integer) Game.get(BillingService.class, null, "sRestoreRequests");
			org.robolectric.android.controller.ActivityController<MapleLiveActivity_G_EXP> started = Game.start();
			// Only the first start sends a restore request. The second finds the transactions
			// already marked as restored.
			assertEquals(run == 0 ? 1 : 0, (Integer) Game.get(BillingService.class, null, "sRestoreRequests") - before);
			assertTrue(started.get().getPreferences(0).getBoolean("db_initialized", false));
			started.get().finish();
			started.pause().stop().destroy();
		}
	}

	@Test
	public void purchaseRecordIsVersionIndexAndEucKrText() throws Exception {
		MapleLiveActivity_G_EXP game = Game.start().get();
		game.mLive.savePurchaseLog(200, "가a");
		// Bytes 0 and 1 are 1 and 0. Byte 2 is the index 200, which is -56 as a signed byte. Bytes
		// 3 and 4 are 3 and 0, matching the three text bytes. The EUC-KR text follows, where the
		// Hangul character takes two bytes and a takes one.
		assertArrayEquals(new byte[] { 1, 0, (byte) 200, 3, 0, (byte) 0xB0, (byte) 0xA1, 'a' }, MapleLive.m_File.OpenFile("IAPRestore"));
	}

	@Test
	public void licenceRefusalStopsTheLoopAndSpeaksTheDeviceLanguage() {
		// The Japanese locale makes the dialog's button and message come from Japanese resources.
		RuntimeEnvironment.setQualifiers("+ja");
		org.robolectric.android.controller.ActivityController<MapleLiveActivity_G_EXP> first = Game.start();
		assertFalse(CMThread.isRun);
		AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("確認", refusal.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The icon's resource id comes first, followed by each line of text.
		assertEquals("image " + R.drawable.icon + "\n認証不具合でゲームを終了します\n", texts(refusal.findViewById(android.R.id.custom)));

		first.get().finish();
		first.pause().stop().destroy();
		// After a refusal, a new activity finishes at once and opens no new dialog.
		MapleLiveActivity_G_EXP second = Robolectric.buildActivity(MapleLiveActivity_G_EXP.class).setup().get();
		assertTrue(second.isFinishing());
		assertTrue(refusal == ShadowDialog.getLatestDialog());
	}

	/**
	 * Walks the view tree depth-first, in child order. It appends the text of each TextView and
	 * the source resource id of each ImageView, one per line.
	 */
	private static void collect(android.view.View v, StringBuilder all) {
		if (v instanceof TextView)
			all.append(((TextView) v).getText()).append('\n');
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null)
			all.append("image ").append(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId()).append('\n');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), all);
	}

	/** The C2DM server's part: broadcasts the intent; the service then handles what the receiver handed it. */
	private static void push(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// The receiver runs during idle and starts the service.
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		Game.idle();
		Intent handed = shadowOf(app).getNextStartedService();
		// Skips queued service starts that have no component, such as the REGISTER intent sent at
		// start, until it reaches the intent for the receiver's handoff.
		while (handed.getComponent() == null)
			handed = shadowOf(app).getNextStartedService();
		assertEquals(MyIntentService.class.getName(), handed.getComponent().getClassName());
		// The receiver takes the service wake lock before the handoff, and handling the intent
		// releases it.
		assertTrue(serviceLock().isHeld());
		Robolectric.buildIntentService(MyIntentService.class, handed).create().handleIntent();
		Game.idle();
		assertFalse(serviceLock().isHeld());
	}

	/**
	 * Reads the service's private static wake lock by reflection.
	 */
	private static PowerManager.WakeLock serviceLock() {
		return (PowerManager.WakeLock) Game.get(MyIntentService.class, null, "sWakeLock");
	}

	@Test
	public void registrationIsSavedAndToldToTheEngineUnlessItFailed() {
		MapleLiveActivity_G_EXP game = Game.start().get();
		// At start, the app asks to register and passes the sender id as an extra.
		assertEquals("YOUR_GCM_SENDER_ID", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("sender"));

		// A reply that carries an error is ignored, even when it also contains an id.
		push(new Intent(REGISTRATION).putExtra("registration_id", "r-bad").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertNull(PreferenceManager.getDefaultSharedPreferences(game).getString("gcm_registration_id", null));
		push(new Intent(REGISTRATION).putExtra("registration_id", "r-1"));
		assertEquals("r-1", PreferenceManager.getDefaultSharedPreferences(game).getString("gcm_registration_id", null));
		assertEquals("r-1", MapleLive.MapleC2DMRegistrationID);
		// Only the good id is saved, and the engine hears it exactly once.
		assertEquals("[[r-1]]", Arrays.deepToString(ShadowNatives.calls("SetRegistrationID").toArray()));
	}

	@Test
	public void messageWhileUnlockedPostsTheNotificationAndAToast() {
		Game.start();
		push(new Intent(RECEIVE).putExtra("msg", "hello"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = shadowOf(nm).getNotification(555);
		assertEquals("hello", note.tickerText.toString());
		assertEquals("MapleLive", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("hello", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Only the sound and vibrate default bits are checked.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, note.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
		assertTrue((note.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(MapleLiveActivity_G_EXP.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
		// The toast shows the app name, a colon and the message.
		assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("MapleLive : hello"));
	}

	@Test
	public void messageWhileLockedOpensTheDialogWhoseButtonsReleaseTheCpuLock() {
		Game.start();
		Application app = RuntimeEnvironment.getApplication();
		// While input is restricted, a message opens DialogActivity in place of a toast.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		// 0 matches neither button constant used here, since both are negative, so it marks the
		// round that uses the back key.
		int back = 0;
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, back, DialogInterface.BUTTON_POSITIVE }) {
			push(new Intent(RECEIVE).putExtra("msg", "boss"));
			assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(555) != null);
			Intent open = shadowOf(app).getNextStartedActivity();
			// A CPU wake lock is held while the dialog is up. Every way out releases it and
			// finishes the activity, but only the positive button opens the game.
			PowerManager.WakeLock cpu = ShadowPowerManager.getLatestWakeLock();
			assertTrue(cpu.isHeld());
			DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, open).setup().get();
			AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(texts(alert.findViewById(android.R.id.custom)).contains("MapleLive : boss"));
			if (button == back)
				alert.onBackPressed();
			else
				alert.getButton(button).performClick();
			Game.idle();
			assertTrue(dialog.isFinishing());
			assertFalse(cpu.isHeld());
			Intent game = shadowOf(dialog).getNextStartedActivity();
			if (button != DialogInterface.BUTTON_POSITIVE)
				assertNull(game);
			else
				assertEquals(MapleLiveActivity_G_EXP.class.getName(), game.getComponent().getClassName());
		}
	}

	/**
	 * Returns every line that collect gathers, joined into one string.
	 */
	private static String texts(android.view.View view) {
		StringBuilder all = new StringBuilder();
		collect(view, all);
		return all.toString();
	}
}
