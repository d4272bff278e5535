package com.facebook;

/** Stand-in for Facebook's Android SDK: the method of a Graph request. */
public enum HttpMethod {
	/**
	 * SDK also has DELETE.
	 */
	GET, POST
}
