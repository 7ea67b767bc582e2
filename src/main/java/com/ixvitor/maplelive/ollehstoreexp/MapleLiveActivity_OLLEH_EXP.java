/*
 * Empty activity whose only member is a static, publicly shared NotificationManager field,
 * initially null.
 */
package com.ixvitor.maplelive.ollehstoreexp;

import android.app.Activity;
import android.app.NotificationManager;

public class MapleLiveActivity_OLLEH_EXP extends Activity {
	static public NotificationManager 	m_NotiManager = null; 
}
