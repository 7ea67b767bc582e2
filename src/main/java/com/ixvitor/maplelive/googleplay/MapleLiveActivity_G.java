/*
 * Holds a static NotificationManager reference, null until assigned.
 */
package com.ixvitor.maplelive.googleplay;

import android.app.Activity;
import android.app.NotificationManager;

public class MapleLiveActivity_G extends Activity
{
	public static NotificationManager m_NotiManager = null;	
}
