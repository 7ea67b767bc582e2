/*
 * Empty activity whose only member is a static NotificationManager field, initially null.
 */
package com.ixvitor.maplelive.ozstoreexp;

import android.app.Activity;
import android.app.NotificationManager;

public class MapleLiveActivity_OZ_EXP extends Activity {
	static public NotificationManager 	m_NotiManager = null; 
}
