/*
 * Stand-in for the social-sharing service's SDK, written for this project. It holds only the
 * members the app calls: sign-in succeeds at once, and a "stream.publish" dialog records the post
 * (Facebook.posts) and answers a post_id.
 */
package com.norlera.android.lafontaine.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A session with the social-sharing service.
 */
public class Facebook {

	/** The params of every "stream.publish" dialog, oldest first. */
	public static final List<Bundle> posts = new ArrayList<Bundle>();

	private final String appId;
	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	String getAccessToken() {
		return accessToken;
	}

	void setAccessToken(String token) {
		accessToken = token;
	}

	/**
	 * Signs in at once: the session becomes valid and the listener completes.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		accessToken = "token-" + appId;
		listener.onComplete(new Bundle());
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		authorize(activity, permissions, 0, listener);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// Sign-in completes inside authorize, so no result comes back here.
	}

	/**
	 * Answers at once with no dialog shown, unlike the SDK, whose web dialog answers after the
	 * user acts.
	 */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Bundle values = new Bundle();
		if ("stream.publish".equals(action)) {
			posts.add(new Bundle(parameters));
			values.putString("post_id", "post-" + posts.size());
		}
		listener.onComplete(values);
	}

	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
