// Stand-in for Google Play licensing (not served by any registry): the policy the activity builds.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
	/** The licence server's answer for an unlicensed user. */
	public static final int NOT_LICENSED = 0x0231;

	final Context mContext;
	final AESObfuscator mObfuscator;

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
		mContext = context;
		mObfuscator = obfuscator;
	}
}
