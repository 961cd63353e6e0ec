/*
 * Stand-in for the social-sharing service's SDK, written for this project. It holds only the
 * members the app calls: sign-in succeeds at once, and a "stream.publish" dialog records the post
 * (Facebook.posts) and answers a post_id.
 */
package com.norlera.android.lafontaine.share;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered listeners about sign-in results.
 */
public class SessionEvents {

	private static final List<AuthListener> authListeners = new ArrayList<AuthListener>();

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : new ArrayList<AuthListener>(authListeners)) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new ArrayList<AuthListener>(authListeners)) {
			listener.onAuthFail(error);
		}
	}

	public static interface AuthListener {

		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	/**
	 * Nothing here registers or calls these listeners, unlike the SDK's SessionEvents, which has
	 * addLogoutListener.
	 */
	public static interface LogoutListener {

		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
