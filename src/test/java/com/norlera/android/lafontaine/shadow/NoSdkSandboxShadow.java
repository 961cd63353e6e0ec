/* Robolectric host fix: on SDK 35 an ActivityGroup's LocalActivityManager would ask the SDK sandbox about each child; no sandbox exists here. */
package com.norlera.android.lafontaine.shadow;
import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
/**
 * The class is not in the public SDK jar, so it is matched by name only.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandboxShadow {
	/**
	 * Every intent counts as an ordinary activity, so LocalActivityManager starts children the
	 * normal way.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) { return false; }
}
