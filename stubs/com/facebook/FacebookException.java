package com.facebook;

/** Stand-in for Facebook's Android SDK: a failed login or Graph request. */
public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
