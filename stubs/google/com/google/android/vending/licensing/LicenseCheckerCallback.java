// Stand-in for Google Play licensing (not served by any registry): the callback the activity implements.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
