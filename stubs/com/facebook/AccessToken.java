package com.facebook;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Date;
import java.util.Scanner;
import java.util.Set;

/** Stand-in for Facebook's Android SDK: a token of an account of accounts.json (the service's data). */
public class AccessToken {
	private static AccessToken currentAccessToken;
	private static JSONObject accounts;
	private final String userId;
	private final Set<String> permissions;
	private final Date expires;

	public AccessToken(String userId, Set<String> permissions, Date expires) {
		this.userId = userId;
		this.permissions = permissions;
		this.expires = expires;
	}

	/** The service's data of the account with that id, or null. */
	public static synchronized JSONObject getAccount(String userId) {
		if (accounts == null) {
			try (InputStream in = AccessToken.class.getResourceAsStream("accounts.json")) {
				accounts = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			} catch (Exception e) {
				throw new IllegalStateException("accounts.json", e);
			}
		}
		return accounts.optJSONObject(userId);
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		// Kept only in memory; the SDK's setter also caches the token on the device and broadcasts
		// the change.
		currentAccessToken = accessToken;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public boolean isExpired() {
		return !new Date().before(expires);
	}
}
