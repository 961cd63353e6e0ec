/*
 * Stand-in for the social-sharing service's SDK, written for this project. It holds only the
 * members the app calls: sign-in succeeds at once, and a "stream.publish" dialog records the post
 * (Facebook.posts) and answers a post_id.
 */
package com.norlera.android.lafontaine.share;

/**
 * An error reported by the service.
 */
public class FacebookError extends RuntimeException {

	/**
	 * The SDK's FacebookError also holds an error type and code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
