/*
 * Keeps one partial CPU wake lock in a static field that both methods share. Acquire creates and
 * takes a lock only while none is held. Release lets it go and clears the field, so a later
 * acquire makes a new one.
 */
package com.ixvitor.c2dm;

import android.content.Context;
import android.os.PowerManager;

/**
 * CPU wake lock held while a push message waits in DialogActivity over the keyguard.
 */
public class PushWakeLock {

	private static PowerManager.WakeLock sCpuWakeLock;

	/**
	 * Takes the lock once; a second call while it is held does nothing.
	 */
	public static void acquireCpuWakeLock(Context context) {
		if (sCpuWakeLock != null)
			return;
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "push_cpu_lock");
		sCpuWakeLock.acquire();
	}

	public static void releaseCpuLock() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
