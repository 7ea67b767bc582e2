// Stand-in for the host's intent check: real Android below API 21 allows implicit service intents
// (the C2DM REGISTER intent is one); Robolectric's ContextImpl refuses them.
package com.ixvitor.stubs;

import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** Like the real ContextImpl for targetSdkVersion <= 19: implicit service intents are allowed. */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class LenientShadowContextImpl extends ShadowContextImpl {
	@Override
	@Implementation
	protected void validateServiceIntent(Intent service) {
		// real framework only logs a warning when targetSdkVersion <= KITKAT
	}
}
