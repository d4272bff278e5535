package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for Facebook's Android SDK and sign-in service: the login screen's OK names the account. */
public class LoginManager {
	private static final int REQUEST_CODE = 64206;
	private static final LoginManager instance = new LoginManager();
	private Collection<String> requestedPermissions;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
					return;
				}
				String id = data.getStringExtra("account");
				JSONObject account = AccessToken.getAccount(id);
				if (account == null) {
					callback.onError(new FacebookException("no such account: " + id));
					return;
				}
				Set<String> permissions = new HashSet<String>(requestedPermissions);
				AccessToken oldToken = AccessToken.getCurrentAccessToken();
				if (oldToken != null && oldToken.getUserId().equals(id)) {
					permissions.addAll(oldToken.getPermissions());
				}
				AccessToken.setCurrentAccessToken(new AccessToken(id, permissions, new Date(System.currentTimeMillis() + 3600000)));
				callback.onSuccess(new LoginResult());
				Profile.setCurrentProfile(new Profile(id, account));
			}
		});
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		// No check here; the SDK throws FacebookException when a read permission is passed for
		// publish login.
		logInWithReadPermissions(activity, permissions);
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		// The SDK likewise rejects publish permissions here; this stub accepts any.
		requestedPermissions = permissions;
		activity.startActivityForResult(new Intent("com.facebook.LOGIN")
				.putStringArrayListExtra("permissions", new ArrayList<String>(permissions)), REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
