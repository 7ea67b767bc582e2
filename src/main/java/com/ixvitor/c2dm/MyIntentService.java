/*
 * Runs C2DM broadcasts on an IntentService worker thread. runIntentInService, called from
 * C2dmReceiver, must run first: it saves the caller's context in myContext, which onHandleIntent
 * and NotiGo use in place of the service's own context. A registration intent stores the new id in
 * default shared preferences, in MapleLive and in the native layer. A message intent sets the
 * matching variant's NotificationManager and fills c2dm_msg. It then posts a notification, plus a
 * toast when the device is unlocked, or plus DialogActivity under a CPU wake lock when it is
 * locked.
 */
package com.ixvitor.c2dm;

import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvitor.maplelive.MapleLive;
import com.ixvitor.maplelive.googleplay.MapleLiveActivity_G;
import com.ixvitor.maplelive.googleplayexp.MapleLiveActivity_G_EXP;
import com.ixvitor.maplelive.googleplayexp.R;
import com.ixvitor.maplelive.ollehstore.MapleLiveActivity_OLLEH;
import com.ixvitor.maplelive.ollehstoreexp.MapleLiveActivity_OLLEH_EXP;
import com.ixvitor.maplelive.ozstore.MapleLiveActivity_OZ;
import com.ixvitor.maplelive.ozstoreexp.MapleLiveActivity_OZ_EXP;
import com.ixvitor.maplelive.tstore.MapleLiveActivity_T;
import com.ixvitor.maplelive.tstoreexp.MapleLiveActivity_T_EXP;
import com.ixvitor.skyproject.jni.Natives;

/*
 * Handles C2DM registration and message intents.
 * A partial wake lock is acquired in runIntentInService and released
 * in the finally block of onHandleIntent.
 */

public class MyIntentService extends IntentService {


	/**
	 * This is overwritten by every registration intent, including ones carrying an error, and is
	 * null when the intent has no "registration_id".
	 */
	static String gcm_registration_id = null;
	/**
	 * onHandleIntent writes this before calling NotiGo, which reads it as the notification body,
	 * so the two must stay in that order.
	 */
	static String c2dm_msg= "";

	//	--------------------------------------------------------------------------------------
	public MyIntentService() {
		// The string names the worker thread IntentService creates.
		super("MyIntentService");
	}

	//	--------------------------------------------------------------------------------------
	private static PowerManager.WakeLock sWakeLock;
	/**
	 * Using the class object means this lock is the same monitor as any static synchronized method
	 * of the class.
	 */
	private static final Object LOCK = MyIntentService.class;

	static void runIntentInService(Context context, Intent intent) {
		synchronized (LOCK) {
			// The wake lock is created once per process and reused by later broadcasts.
			if (sWakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
				sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock");
			}
		}
		// Wake locks are reference-counted by default, so two quick broadcasts hold two counts.
		// Each count is dropped by the finally block of one onHandleIntent.
		sWakeLock.acquire();

		myContext = context;

		// Retargeting the broadcast intent at this service keeps its action and extras, which
		// onHandleIntent dispatches on.
		intent.setClassName(context, MyIntentService.class.getName());
		// IntentService queues intents and handles them one at a time, so the static fields are
		// not written by two intents at once.
		context.startService(intent);
	}

	static Context myContext = null;

	@Override
	public final void onHandleIntent(Intent intent) {
		// The try covers both branches, so the wake lock count is returned even if handling
		// throws.
		try
		{
			String action = intent.getAction();

			if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) { 
				handleRegistration(myContext, intent);
			} else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {		
				// -------------------------------------------------------------------------
				if (myContext.getPackageName().equals("com.ixvitor.maplelive.tstore")) {
					// The NotificationManager stored here is the one NotiGo later reads for the
					// same package, so this chain and NotiGo's must list the same packages.
					MapleLiveActivity_T.m_NotiManager = (NotificationManager)myContext.getSystemService(Context.NOTIFICATION_SERVICE);
				} else if (myContext.getPackageName().equals("com.ixvitor.maplelive.tstoreexp")) {
					MapleLiveActivity_T_EXP.m_NotiManager = (NotificationManager)myContext.getSystemService(Context.NOTIFICATION_SERVICE);
				} else if (myContext.getPackageName().equals("com.ixvitor.maplelive.ollehstore")) {
					MapleLiveActivity_OLLEH.m_NotiManager = (NotificationManager)myContext.getSystemService(Context.NOTIFICATION_SERVICE);
				} else if (myContext.getPackageName().equals("com.ixvitor.maplelive.ollehstoreexp")) {
					MapleLiveActivity_OLLEH_EXP.m_NotiManager = (NotificationManager)myContext.getSystemService(Context.NOTIFICATION_SERVICE);
				} else if (myContext.getPackageName().equals("com.ixvitor.maplelive.ozstore")) {
					MapleLiveActivity_OZ.m_NotiManager = (NotificationManager)myContext.getSystemService(Context.NOTIFICATION_SERVICE);
				} else if (myContext.getPackageName().equals("com.ixvitor.maplelive.ozstoreexp")) {
					MapleLiveActivity_OZ_EXP.m_NotiManager = (NotificationManager)myContext.getSystemService(Context.NOTIFICATION_SERVICE);
				} else if (myContext.getPackageName().equals("com.ixvitor.maplelive.googleplay")) {
					MapleLiveActivity_G.m_NotiManager = (NotificationManager)myContext.getSystemService(Context.NOTIFICATION_SERVICE);
				} else if (myContext.getPackageName().equals("com.ixvitor.maplelive.googleplayexp")) {
					MapleLiveActivity_G_EXP.m_NotiManager = (NotificationManager)myContext.getSystemService(Context.NOTIFICATION_SERVICE);
				}
				c2dm_msg = intent.getStringExtra("msg");
				// The arguments are the icon, the status-bar ticker text and the current time.
				Notification noti = new Notification(R.drawable.icon, c2dm_msg, System.currentTimeMillis());
				// -------------------------------------------------------------------------	
				
				// 알람 설정
				noti.defaults = noti.defaults|Notification.DEFAULT_SOUND;
				noti.defaults = noti.defaults|Notification.DEFAULT_VIBRATE;
				// With FLAG_AUTO_CANCEL, tapping the notification removes it.
				noti.flags = noti.flags|Notification.FLAG_AUTO_CANCEL;
				
				KeyguardManager km = (KeyguardManager) myContext.getSystemService(Context.KEYGUARD_SERVICE);
				// This is true while the keyguard is showing. The unlocked path uses a toast, and
				// the locked path uses DialogActivity, which can show over the lock screen.
				if (!km.inKeyguardRestrictedInputMode())
				{
					// -------------------------------------------------------------------------
					// 토스트 발생
					// Shown from the main thread: this worker's looper quits once the intent is
					// handled, and the toast would never show or hide.
					final String toastMsg = c2dm_msg;
					// The message is copied to a final local because c2dm_msg is static and the
					// next queued intent may overwrite it before this runnable runs.
					new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
					Toast toast = new Toast(myContext);
					LinearLayout layout = new LinearLayout(myContext);
					// Alpha 220 of 255 gives a nearly opaque mid-grey behind white text.
					layout.setBackgroundColor(Color.argb(220, 100, 100, 100));
					
					ImageView image = new ImageView(myContext);
					image.setImageResource(R.drawable.icon);
					layout.addView(image);
					
					TextView text = new TextView(myContext);
					text.setText(myContext.getString(R.string.app_name)+" : "+toastMsg);
					text.setTextColor(Color.WHITE);
					layout.addView(text);
					
					toast.setView(layout);
					// The toast is centered horizontally at the top, pushed 150 pixels down.
					toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.show();
					}});
					// The notification is posted on both paths, so it remains after the toast or
					// dialog is gone.
					NotiGo( myContext , noti);
				}
				else
				{
					NotiGo( myContext , noti);
					
					// This reads the extra again rather than c2dm_msg and adds the app-name prefix
					// that DialogActivity displays as is.
					final String msg = myContext.getString(R.string.app_name)+" : "+intent.getStringExtra("msg");
					
					// This is taken before the activity starts so the CPU stays awake until
					// DialogActivity releases it from a button or cancel.
					PushWakeLock.acquireCpuWakeLock(myContext);
					Intent i = new Intent(myContext, DialogActivity.class);	
					Bundle b = new Bundle();
					b.putString("msg", msg);
					i.putExtras(b);
					// NEW_TASK is required when starting an activity from a context that is not an
					// activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        myContext.startActivity(i);
				}
			}
		} finally { 
			// The release is done under the same monitor that guards creation in
			// runIntentInService.
			synchronized (LOCK) 
			{ 
				sWakeLock.release(); 
			} 
		}
	}	

	////////////////////////////////////////////////////////////////////////////////////////
	// -------------------------------------------------------------------------
	public void handleRegistration(Context context, Intent intent) {
		// An id is saved only when the intent carries no "error" and no "unregistered" extra and
		// does carry an id; otherwise stored values are left as they were.
		gcm_registration_id = intent.getStringExtra("registration_id"); 
		if ((intent.getStringExtra("error") == null) && (intent.getStringExtra("unregistered") == null) && (gcm_registration_id != null))
		{
			SharedPreferences shrdPref = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = shrdPref.edit();
			editor.putString("gcm_registration_id", gcm_registration_id);
			// commit writes synchronously, which is acceptable here since this runs on the worker
			// thread.
			editor.commit();

			MapleLive.MapleC2DMRegistrationID = gcm_registration_id;
			// The native layer receives the same id just stored in MapleLive.
			Natives.SetRegistrationID(MapleLive.MapleC2DMRegistrationID);
		}
	}
	// -------------------------------------------------------------------------
	public void NotiGo(Context context, Notification noti)
	{
		// Every variant posts with the fixed id MAPLE_LIVE_NOTI_NUM, so each new message replaces
		// the previous notification instead of stacking. The request code and flags are both 0, so
		// later calls match the same pending intent.
		PendingIntent content;
		// Each branch targets that variant's main activity, sets the title to app_name and the
		// body to c2dm_msg, and posts through the manager onHandleIntent stored. Calling NotiGo
		// without that step leaves the field unset for this package. If no package matches,
		// nothing is posted.
		if (context.getPackageName().equals("com.ixvitor.maplelive.tstore")) { // tstore
			Intent nIntent = new Intent(context, MapleLiveActivity_T.class);
			nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			content = PendingIntent.getActivity(context, 0, nIntent, 0);
			noti.setLatestEventInfo(context, context.getString(R.string.app_name), c2dm_msg, content);
			MapleLiveActivity_T.m_NotiManager.notify(MapleLive.MAPLE_LIVE_NOTI_NUM, noti);
		} else if (context.getPackageName().equals("com.ixvitor.maplelive.tstoreexp")) { // tstore_exp
			Intent nIntent = new Intent(context, MapleLiveActivity_T_EXP.class);
			nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			content = PendingIntent.getActivity(context, 0, nIntent, 0);
			noti.setLatestEventInfo(context, context.getString(R.string.app_name), c2dm_msg, content);
			MapleLiveActivity_T_EXP.m_NotiManager.notify(MapleLive.MAPLE_LIVE_NOTI_NUM, noti);
		} else if (context.getPackageName().equals("com.ixvitor.maplelive.ollehstore")) { // ollehstore
			Intent nIntent = new Intent(context, MapleLiveActivity_OLLEH.class);
			nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			content = PendingIntent.getActivity(context, 0, nIntent, 0);
			noti.setLatestEventInfo(context, context.getString(R.string.app_name), c2dm_msg, content);
			MapleLiveActivity_OLLEH.m_NotiManager.notify(MapleLive.MAPLE_LIVE_NOTI_NUM, noti);
		} else if (context.getPackageName().equals("com.ixvitor.maplelive.ollehstoreexp")) { // ollehstore_exp
			Intent nIntent = new Intent(context, MapleLiveActivity_OLLEH_EXP.class);
			nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			content = PendingIntent.getActivity(context, 0, nIntent, 0);
			noti.setLatestEventInfo(context, context.getString(R.string.app_name), c2dm_msg, content);
			MapleLiveActivity_OLLEH_EXP.m_NotiManager.notify(MapleLive.MAPLE_LIVE_NOTI_NUM, noti);
		} else if (context.getPackageName().equals("com.ixvitor.maplelive.ozstore")) { // ozstore
			Intent nIntent = new Intent(context, MapleLiveActivity_OZ.class);
			nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			content = PendingIntent.getActivity(context, 0, nIntent, 0);
			noti.setLatestEventInfo(context, context.getString(R.string.app_name), c2dm_msg, content);
			MapleLiveActivity_OZ.m_NotiManager.notify(MapleLive.MAPLE_LIVE_NOTI_NUM, noti);
		} else if (context.getPackageName().equals("com.ixvitor.maplelive.ozstoreexp")) { // ozstore_exp
			Intent nIntent = new Intent(context, MapleLiveActivity_OZ_EXP.class);
			nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			content = PendingIntent.getActivity(context, 0, nIntent, 0);
			noti.setLatestEventInfo(context, context.getString(R.string.app_name), c2dm_msg, content);
			MapleLiveActivity_OZ_EXP.m_NotiManager.notify(MapleLive.MAPLE_LIVE_NOTI_NUM, noti);
		} else if (context.getPackageName().equals("com.ixvitor.maplelive.googleplay")) { // googleplay
			Intent nIntent = new Intent(context, MapleLiveActivity_G.class);
			nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			content = PendingIntent.getActivity(context, 0, nIntent, 0);
			noti.setLatestEventInfo(context, context.getString(R.string.app_name), c2dm_msg, content);
			MapleLiveActivity_G.m_NotiManager.notify(MapleLive.MAPLE_LIVE_NOTI_NUM, noti);
		} else if (context.getPackageName().equals("com.ixvitor.maplelive.googleplayexp")) { // googleplay_exp
			Intent nIntent = new Intent(context, MapleLiveActivity_G_EXP.class);
			nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			content = PendingIntent.getActivity(context, 0, nIntent, 0);
			noti.setLatestEventInfo(context, context.getString(R.string.app_name), c2dm_msg, content);
			MapleLiveActivity_G_EXP.m_NotiManager.notify(MapleLive.MAPLE_LIVE_NOTI_NUM, noti);
		}
	}
}
