package com.facebook;

import android.net.Uri;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Facebook's Android SDK: the profile of a signed-in account of accounts.json. */
public class Profile {
	static final List<ProfileTracker> trackers = new ArrayList<ProfileTracker>();
	private static Profile currentProfile;
	private final String id;
	private final JSONObject account;

	public Profile(String id, JSONObject account) {
		this.id = id;
		this.account = account;
	}

	public static Profile getCurrentProfile() {
		return currentProfile;
	}

	public static void setCurrentProfile(Profile profile) {
		Profile oldProfile = currentProfile;
		currentProfile = profile;
		// Trackers hear at once and on every call, even for an equal profile; the SDK broadcasts
		// asynchronously and only on change.
		for (ProfileTracker tracker : new ArrayList<ProfileTracker>(trackers)) {
			tracker.onCurrentProfileChanged(oldProfile, profile);
		}
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return account.optString("first");
	}

	public String getMiddleName() {
		return account.optString("middle");
	}

	public String getLastName() {
		return account.optString("last");
	}

	public String getName() {
		return account.optString("name");
	}

	public Uri getProfilePictureUri(int width, int height) {
		return pictureUri(id, width, height);
	}

	static Uri pictureUri(String id, int width, int height) {
		return Uri.parse("https://graph.facebook.com/" + id + "/picture?width=" + width + "&height=" + height);
	}
}
