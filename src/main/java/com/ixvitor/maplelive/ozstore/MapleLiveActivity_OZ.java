/*
 * Empty activity whose only member is a static NotificationManager field, initially null.
 */
package com.ixvitor.maplelive.ozstore;

import android.app.Activity;
import android.app.NotificationManager;

public class MapleLiveActivity_OZ extends Activity {
	static public NotificationManager 	m_NotiManager = null; 
}
