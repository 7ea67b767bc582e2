/*
 * Shows a push message as a full-screen alert over the lock screen, with the app icon beside the
 * text and button labels chosen by the device language. MyIntentService starts it after taking a
 * CPU wake lock through PushWakeLock. Confirm brings this package variant's main activity to the
 * front, while Close or cancelling only dismisses the alert. Every exit path releases that wake
 * lock and finishes the activity.
 */
package com.ixvitor.c2dm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitor.maplelive.googleplayexp.R;

import java.util.Locale;

/**
 * Alert shown for a push message while the keyguard is up. Both buttons, and cancelling the alert,
 * release the CPU wake lock taken before this activity started, then finish.
 */
public class DialogActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// FLAG_FULLSCREEN is both the value and the mask, so only that bit changes and the status
		// bar is hidden.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN
				);
		// FLAG_SHOW_WHEN_LOCKED lets the window appear above the keyguard. FLAG_KEEP_SCREEN_ON
		// keeps the display lit while the alert is up.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				);
		// This must come before any content is set. No setContentView follows, because the visible
		// UI is the AlertDialog's own window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		

		// MyIntentService puts "msg" here already prefixed with the app name and " : ", so it is
		// shown unchanged.
		Bundle bundle = getIntent().getExtras();
               String msg = bundle.getString("msg");   
		
		// -------------------------------------------------------------------------
		// for multi-language.
		Locale l = getResources().getConfiguration().locale; 
		// This is a two-letter code from the current locale; for example, a Korean device gives
		// "ko" and gets the Korean labels.
		String lang = l.getLanguage();
		// These empty strings are placeholders; every branch below replaces both of them.
		String str_open = new String();
		String str_close = new String();
		if (lang.equals("ko")) { // korean
			str_open = "확인"; str_close = "닫기";
		} else if (lang.equals("ja")) { // japanese
			str_open = "確認"; str_close = "閉じる";
		} else { // other; english
			str_open = "Confirm"; str_close = "Close";
		}
		// -------------------------------------------------------------------------
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// -------------------------------------------------------------------------
		alertDialog.setPositiveButton(str_open, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Each branch builds the class name from the running package name plus a variant
				// suffix, so the package ending in "googleplay" starts ".MapleLiveActivity_G".
				// CLEAR_TOP drops activities above an existing instance, and SINGLE_TOP reuses
				// that instance instead of creating a new one. If no package matches, nothing is
				// started.
				if (getPackageName().equals("com.ixvitor.maplelive.tstore")) { // tstore
					Intent mapleintent = new Intent();
					mapleintent.setClassName(getPackageName(), getPackageName() + ".MapleLiveActivity_T");
					mapleintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mapleintent);
				} else if (getPackageName().equals("com.ixvitor.maplelive.tstoreexp")) { // tstore_exp
					Intent mapleintent = new Intent();
					mapleintent.setClassName(getPackageName(), getPackageName() + ".MapleLiveActivity_T_EXP");
					mapleintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mapleintent);
				} else if (getPackageName().equals("com.ixvitor.maplelive.ollehstore")) { // ollehstore
					Intent mapleintent = new Intent();
					mapleintent.setClassName(getPackageName(), getPackageName() + ".MapleLiveActivity_OLLEH");
					mapleintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mapleintent);
				} else if (getPackageName().equals("com.ixvitor.maplelive.ollehstoreexp")) { // ollehstore_exp
					Intent mapleintent = new Intent();
					mapleintent.setClassName(getPackageName(), getPackageName() + ".MapleLiveActivity_OLLEH_EXP");
					mapleintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mapleintent);
				} else if (getPackageName().equals("com.ixvitor.maplelive.ozstore")) { // ozstore
					Intent mapleintent = new Intent();
					mapleintent.setClassName(getPackageName(), getPackageName() + ".MapleLiveActivity_OZ");
					mapleintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mapleintent);
				} else if (getPackageName().equals("com.ixvitor.maplelive.ozstoreexp")) { // ozstore_exp
					Intent mapleintent = new Intent();
					mapleintent.setClassName(getPackageName(), getPackageName() + ".MapleLiveActivity_OZ_EXP");
					mapleintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mapleintent);
				} else if (getPackageName().equals("com.ixvitor.maplelive.googleplay")) { // googleplay
					Intent mapleintent = new Intent();
					mapleintent.setClassName(getPackageName(), getPackageName() + ".MapleLiveActivity_G");
					mapleintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mapleintent);
				} else if (getPackageName().equals("com.ixvitor.maplelive.googleplayexp")) { // googleplay_exp
					Intent mapleintent = new Intent();
					mapleintent.setClassName(getPackageName(), getPackageName() + ".MapleLiveActivity_G_EXP");
					mapleintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mapleintent);
				}

				// This runs after the chain whether or not a branch matched, so the wake lock is
				// always released once per Confirm.
				PushWakeLock.releaseCpuLock();
				finish();
			}
		});
		// -------------------------------------------------------------------------

		// -------------------------------------------------------------------------
		alertDialog.setNegativeButton(str_close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				PushWakeLock.releaseCpuLock();
				finish();
			}
		});
		// Back or a touch outside the alert cancels it, which closes as Close does.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				PushWakeLock.releaseCpuLock();
				finish();
			}
		});
		// -------------------------------------------------------------------------

		LinearLayout layout = new LinearLayout(this);
		// LinearLayout defaults to horizontal orientation, so the icon sits left of the message.
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.icon);
		TextView text = new TextView(this);
		text.setText(msg);
		layout.addView(image);
		layout.addView(text);
		alertDialog.setView(layout);
		// The builder creates and shows the dialog. The activity itself has no content and stays
		// behind it until one of the listeners calls finish.
		alertDialog.show();
	}
}
