/*
 * Acts only as a launcher. It sets up a fullscreen, always-on, untitled landscape window, then
 * picks the store-specific activity whose class name is the package name plus a suffix. It starts
 * that activity and finishes itself. Which activity runs depends entirely on getPackageName(), so
 * each package build launches its own class.
 */
package com.ixvitor.maplelive;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class MapleLiveStartActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Fullscreen and keep-screen-on are window flags. requestWindowFeature must come before
		// any content is set, and this activity never sets content.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set screen orientation
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		// Eight exact package names are checked in turn. Any other name matches none of them, and
		// the activity just closes without starting anything.
		if(getPackageName().equals("com.ixvitor.maplelive.tstore") == true)
		{
			Intent mapleintent = new Intent();
			// The target class is resolved inside this package. For example, package
			// com.ixvitor.maplelive.googleplay gives
			// com.ixvitor.maplelive.googleplay.MapleLiveActivity_G. If that activity is not
			// declared, startActivity throws ActivityNotFoundException.
			mapleintent.setClassName(getPackageName(), getPackageName() + ".MapleLiveActivity_T");
			// CLEAR_TOP removes any activities above an existing instance of the target, and
			// NEW_TASK lets it start in its own task.
			mapleintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mapleintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(mapleintent);
		}
		else if(getPackageName().equals("com.ixvitor.maplelive.tstoreexp") == true)
		{
			Intent mapleintent = new Intent();
			mapleintent.setClassName(getPackageName(), getPackageName() + ".MapleLiveActivity_T_EXP");
			mapleintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mapleintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(mapleintent);
		}
		else if(getPackageName().equals("com.ixvitor.maplelive.ollehstore") == true)
		{
			Intent mapleintent = new Intent();
			mapleintent.setClassName(getPackageName(), getPackageName() + ".MapleLiveActivity_OLLEH");
			mapleintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mapleintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(mapleintent);
		}
		else if(getPackageName().equals("com.ixvitor.maplelive.ollehstoreexp") == true)
		{
			Intent mapleintent = new Intent();
			mapleintent.setClassName(getPackageName(), getPackageName() + ".MapleLiveActivity_OLLEH_EXP");
			mapleintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mapleintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(mapleintent);
		}
		else if(getPackageName().equals("com.ixvitor.maplelive.ozstore") == true)
		{
			Intent mapleintent = new Intent();
			mapleintent.setClassName(getPackageName(), getPackageName() + ".MapleLiveActivity_OZ");
			mapleintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mapleintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(mapleintent);
		}
		else if(getPackageName().equals("com.ixvitor.maplelive.ozstoreexp") == true)
		{
			Intent mapleintent = new Intent();
			mapleintent.setClassName(getPackageName(), getPackageName() + ".MapleLiveActivity_OZ_EXP");
			mapleintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mapleintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(mapleintent);
		}
		else if(getPackageName().equals("com.ixvitor.maplelive.googleplay") == true)
		{
			Intent mapleintent = new Intent();
			mapleintent.setClassName(getPackageName(), getPackageName() + ".MapleLiveActivity_G");
			mapleintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mapleintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(mapleintent);
		}
		else if(getPackageName().equals("com.ixvitor.maplelive.googleplayexp") == true)
		{
			Intent mapleintent = new Intent();
			mapleintent.setClassName(getPackageName(), getPackageName() + ".MapleLiveActivity_G_EXP");
			mapleintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mapleintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(mapleintent);
		}

		// Runs whether or not a target was started. Finishing right after startActivity keeps this
		// launcher off the back stack, so Back from the game does not return here.
		finish();
	}
}
