// Stand-in for Google Play licensing (not served by any registry). There is no licence server
// here: every check is refused, whatever the key, policy or device.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	private final Context mContext;
	private final ServerManagedPolicy mPolicy;
	private final String mEncodedPublicKey;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
		mContext = context;
		mPolicy = policy;
		mEncodedPublicKey = encodedPublicKey;
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		// Refuses synchronously; the real checker queries the licensing service asynchronously.
		callback.dontAllow(ServerManagedPolicy.NOT_LICENSED);
	}

	public synchronized void onDestroy() {
	}
}
