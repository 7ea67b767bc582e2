package com.ixvitor.c2dm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for C2DM broadcasts. All handling is passed to MyIntentService.
 */
public class C2dmReceiver extends BroadcastReceiver {

	//	--------------------------------------------------------------------------------------
	public C2dmReceiver() {
	}
	//	--------------------------------------------------------------------------------------
	@Override
	public void onReceive(Context context, Intent intent) {

		/*
		 * (1) Start at IntentService.
		 * (2) Call back by a setResult method.
		 * Work done!
		 */	
		MyIntentService.runIntentInService(context, intent);
		// Reports success to an ordered broadcast. The real work goes on in the service, so this
		// returns at once.
		setResult(Activity.RESULT_OK, null, /* No extra data */ null);
	}
}
