/*
 * Stand-in for the social-sharing service's SDK, written for this project. It holds only the
 * members the app calls: sign-in succeeds at once, and a "stream.publish" dialog records the post
 * (Facebook.posts) and answers a post_id.
 */
package com.norlera.android.lafontaine.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the session token in the app's preferences.
 */
public class SessionStore {

	private static final String KEY = "share-session";
	private static final String TOKEN = "access_token";

	public static boolean save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		// Only the token is saved, while the SDK's store also saves its expiry.
		editor.putString(TOKEN, session.getAccessToken());
		return editor.commit();
	}

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		session.setAccessToken(prefs.getString(TOKEN, null));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
