// Stand-in for Google Play licensing (not served by any registry): holds what the activity hands it.
package com.google.android.vending.licensing;

public class AESObfuscator {
	final byte[] mSalt;
	final String mApplicationId;
	final String mDeviceId;

	/**
	 * Stores only; real one builds ciphers.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		mSalt = salt;
		mApplicationId = applicationId;
		mDeviceId = deviceId;
	}
}
