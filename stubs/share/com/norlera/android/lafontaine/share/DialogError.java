/*
 * Stand-in for the social-sharing service's SDK, written for this project. It holds only the
 * members the app calls: sign-in succeeds at once, and a "stream.publish" dialog records the post
 * (Facebook.posts) and answers a post_id.
 */
package com.norlera.android.lafontaine.share;

/**
 * An error of a service dialog.
 */
public class DialogError extends Throwable {

	/**
	 * The SDK's DialogError also holds an error code and a failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
