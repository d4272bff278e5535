/*
 * Bridges the Facebook SDK to the game activity: onActivityCreate must run first, because it
 * stores the activity, context and the shared CallbackManager that every other method uses, and
 * onActivityResult must forward the activity's results so login and dialog callbacks fire. Public
 * calls receive an integer callback id and answer through Functions.luaFunction with a string: a
 * JSON text, "failed", or "0"/"1" for posting. When a needed permission is missing, a private
 * login helper requests it on the UI thread and, on success, re-enters the original method so the
 * permission check runs again. Launches that arrive through an app link are reported to the game
 * server on a background thread.
 */
package com.belviren.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import bolts.AppLinks;

import com.belviren.AppInfo;
import com.belviren.Constants;
import com.belviren.PreferencesUtils;
import com.belviren.tools.Functions;
import com.belviren.tools.HttpTools;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	private static AppActivity mainActivity;
	private static Context context;
	private static CallbackManager callbackManager;
	private static ShareDialog shareDialog;
	private static GameRequestDialog requestDialog = null;

	/**
	 * Builds the callback manager and request dialog before anything else can use them, then reads
	 * the app-link target from the launching intent to decide whether share tracking runs.
	 */
	public static void onActivityCreate(Context _context, AppActivity activity) {
		context = _context;
		mainActivity = activity;
		callbackManager = CallbackManager.Factory.create();

		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(_context, mainActivity.getIntent());

		requestDialog = new GameRequestDialog(activity);

		// Sent requests are not reported anywhere; the request id is read and dropped.
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			public void onSuccess(GameRequestDialog.Result result) {
				result.getRequestId();
			}

			public void onCancel() {
			}

			public void onError(FacebookException error) {
			}
		});

		// Only launches with an app-link target are tracked; ordinary launches skip the network
		// call entirely.
		if (targetUrl != null) {

			final String targetUrlStr = targetUrl.toString();
			// The HTTP call runs on its own thread because Android does not allow network access
			// on the main thread.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					Bundle params = new Bundle();

					try {
						String appInfos = AppInfo.getInstance().initSysInfo();
						JSONObject appinfo = new JSONObject(appInfos);
						String shareUri = mainActivity.getIntent().getDataString().split("\\?")[0];
						params.putString("share_uri", shareUri);
						params.putString("target_link", targetUrlStr);
						params.putString("packagename", appinfo.getString("packagename"));
						params.putString("deviceid", appinfo.getString("deviceid"));
						params.putString("imei", appinfo.getString("imei"));

						// 10000 is passed as HttpTools' timeout argument; the server reply must be
						// JSON whose "code" is 0 for success, and a reply without "code" also
						// lands in the catch.
						String result = HttpTools.httpGet(Constants.getSlotsServer() + "/share_track", params, 10000);
						JSONObject resultJson = new JSONObject(result);
						if (resultJson.getInt("code") == 0) {
							Log.d("supervegas", "track success");
						} else {
							Log.d("supervegas", "track failed");
						}
					} catch (Exception e) {
						Log.d("supervegas", "track error" + e.toString());
					}
				}
			});
			thread.start();
		}

	}

	/**
	 * Without user_friends, logs in for it and calls this method again on success; a cancelled or
	 * failed login ends silently with no dialog.
	 */
	public static void showRequestDialog(final String title, final String message, final List<String> recipients) {
		if (!isPermissionGranted("user_friends")) {
			Log.d("supervegas", "no user_friends permission");
			loginWithFriendsPermissionRequest(title, message, recipients);
		} else {
			GameRequestContent content = new GameRequestContent.Builder().
					setTitle(title).
					setMessage(message).
					setRecipients(recipients).
					build();

			requestDialog.show(content);
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Login, game-request and share results reach their registered callbacks only through this
		// forwarding.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Answers with the friends response as a JSON string or "failed", after first obtaining
	 * user_friends if needed.
	 */
	public static void getGameFriendsList(final int picSize, final int callback) {

		if (!isPermissionGranted("user_friends")) {
			Log.d("supervegas", "no user_friends permission");
			loginWithFriendsPermissionGame(picSize, callback);
		} else {
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			// Guards against the token being cleared between the permission check and here.
			if (accessToken == null) {
				Functions.luaFunction(mainActivity, callback, "failed");
			} else {
				GraphRequest request = GraphRequest.newMyFriendsRequest(
						accessToken,
						new GraphRequest.GraphJSONArrayCallback() {
							@Override
							public void onCompleted(JSONArray objects, GraphResponse response) {
								// The callback gets the whole response object, not the parsed
								// array passed in, so the caller sees the Graph wrapper around the
								// friends list.
								Functions.luaFunction(mainActivity, callback, response.getError() != null ? "failed" : response.getJSONObject().toString());
							}
						});

				Bundle parameters = new Bundle();
				// Asks for square pictures plus names; picSize 100 gives
				// "picture.width(100).height(100),name".
				String fields = "picture.width(" + Integer.toString(picSize) + ").height(" + Integer.toString(picSize) + "),name";
				parameters.putString("fields", fields);
				request.setParameters(parameters);
				request.executeAsync();
			}
		}
	}

	/**
	 * Same flow as getGameFriendsList, but reads the /me/invitable_friends path through a generic
	 * path request.
	 */
	public static void getInvitableFriendsList(final int picSize, final int callback) {

		if (!isPermissionGranted("user_friends")) {
			Log.d("supervegas", "no user_friends permission");
			loginWithFriendsPermissionInvitable(picSize, callback);
		} else {
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (accessToken == null) {
				Functions.luaFunction(mainActivity, callback, "failed");
			} else {
				GraphRequest request = GraphRequest.newGraphPathRequest(
						accessToken,
						"/me/invitable_friends",
						new GraphRequest.Callback() {
							@Override
							public void onCompleted(GraphResponse response) {
								// As with game friends, the full response JSON text is returned,
								// or "failed" on any Graph error.
								Functions.luaFunction(mainActivity, callback, response.getError() != null ? "failed" : response.getJSONObject().toString());
							}
						});

				Bundle parameters = new Bundle();
				String fields = "picture.width(" + Integer.toString(picSize) + ").height(" + Integer.toString(picSize) + "),name";
				parameters.putString("fields", fields);
				request.setParameters(parameters);
				request.executeAsync();
			}
		}
	}

	/**
	 * Registering a new login callback here means the most recent helper decides what a login
	 * result triggers.
	 */
	private static void loginWithFriendsPermissionRequest(final String title, final String message, final List<String> recipients) {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().registerCallback(callbackManager,
						new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(LoginResult loginResult) {
								showRequestDialog(title, message, recipients);
							}

							@Override
							public void onCancel() {
							}

							@Override
							public void onError(FacebookException exception) {
							}
						});

				LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("user_friends"));
			}
		});
	}

	/**
	 * Unlike the request flow, cancel and error both report "failed" so the caller is never left
	 * waiting.
	 */
	private static void loginWithFriendsPermissionGame(final int picSize, final int callback) {

		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().registerCallback(callbackManager,
						new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(LoginResult loginResult) {
								// Re-enters the public method, which checks the permission again
								// before querying.
								getGameFriendsList(picSize, callback);
							}

							@Override
							public void onCancel() {
								Functions.luaFunction(mainActivity, callback, "failed");
							}

							@Override
							public void onError(FacebookException exception) {
								Functions.luaFunction(mainActivity, callback, "failed");
							}
						});

				LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("user_friends"));
			}
		});
	}

	private static void loginWithFriendsPermissionInvitable(final int picSize, final int callback) {

		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().registerCallback(callbackManager,
						new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(LoginResult loginResult) {
								getInvitableFriendsList(picSize, callback);
							}

							@Override
							public void onCancel() {
								Functions.luaFunction(mainActivity, callback, "failed");
							}

							@Override
							public void onError(FacebookException exception) {
								Functions.luaFunction(mainActivity, callback, "failed");
							}
						});

				LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("user_friends"));
			}
		});
	}

	/**
	 * Hashes each signing certificate with SHA and Base64; with several signatures only the last
	 * hash is returned, and an empty string comes back if the package lookup or digest fails.
	 */
	public static String facebookHash() {
		String keyHash = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT wraps lines and ends with a newline, so the returned text may
				// carry a trailing newline.
				keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("Facebook KeyHash:", keyHash);
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
		return keyHash;
	}

	/**
	 * Reports the cached profile without logging in; with no profile the caller gets "{}".
	 */
	public static void getCurrentData(final int callback) {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					getProfile(callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Always starts a fresh login for public_profile and answers with the profile JSON, "{}" if
	 * none, or "failed".
	 */
	public static void login(final int callback) {

		Log.i("supervegas", "Enter facebookLogin  " + mainActivity);

		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					//force logout
					LoginManager.getInstance().logOut();

					LoginManager.getInstance().registerCallback(callbackManager,
							new FacebookCallback<LoginResult>() {
								@Override
								public void onSuccess(LoginResult loginResult) {
									Log.i("supervegas", "Facebook login success");

									// The profile can still be loading right after login, so when
									// it is null the code waits for the first profile change
									// before answering.
									if (Profile.getCurrentProfile() == null) {
										Log.e("supervegas", "current profile is null");
										ProfileTracker profileTracker = new ProfileTracker() {
											@Override
											protected void onCurrentProfileChanged(
													Profile oldProfile,
													Profile currentProfile) {
												Log.d("supervegas", "profile has changed");
												// Stops after the first change so later profile
												// updates do not call the callback again.
												stopTracking();
												getProfile(callback);
											}
										};
									} else {
										getProfile(callback);
									}
								}

								@Override
								public void onCancel() {
									Log.i("supervegas", "Facebook login cancel");
									Functions.luaFunction(mainActivity, callback, "failed");
								}

								@Override
								public void onError(FacebookException exception) {
									Log.i("supervegas", "Facebook login error");
									Functions.luaFunction(mainActivity, callback, "failed");
								}
							});

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even if callback registration threw, so the login screen still opens.
				LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("public_profile"));
			}
		});
	}

	/**
	 * Builds id, name and name parts into a JSON string; org.json drops a key whose value is null,
	 * so an absent middle name leaves no "middleName" entry.
	 */
	private static String getUserInfo(Profile profile) {

		JSONObject json = new JSONObject();
		try {
			json.put("id", profile.getId());
			json.put("name", profile.getName());
			json.put("firstName", profile.getFirstName());
			json.put("lastName", profile.getLastName());
			json.put("middleName", profile.getMiddleName());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	private static void getProfile(final int callback) {
		Profile profile = Profile.getCurrentProfile();
		if (profile == null) {
			Log.e("supervegas", "profile is null");
			Functions.luaFunction(mainActivity, callback, new JSONObject().toString());
		} else {

			String profileJsonStr = getUserInfo(profile);
			// Stores the id and full profile JSON under fixed preference keys before answering, so
			// they remain available after this call.
			PreferencesUtils.putString(mainActivity,"facebook_user_id",profile.getId());
			PreferencesUtils.putString(mainActivity,"facebook_user_info",profileJsonStr);

			Log.i("supervegas", "Facebook Profile: " + profileJsonStr);

			Functions.luaFunction(mainActivity, callback, profileJsonStr);
		}
	}

	/**
	 * Returns only the path part of the picture URI, without scheme or host, or "" when no profile
	 * is loaded.
	 */
	public static String getProfilePicURI(int width, int height) {
		Profile profile = Profile.getCurrentProfile();
		if (profile == null) {
			return "";
		}
		Uri uri = profile.getProfilePictureUri(width, height);
		return uri.getPath();
	}

	public static boolean isLogin() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null;
	}

	/**
	 * True only when a token exists, has not expired and lists the permission; any missing token
	 * yields false rather than an exception.
	 */
	private static boolean isPermissionGranted(String permission) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		return (accessToken != null) &&
				!accessToken.isExpired() &&
				accessToken.getPermissions().contains(permission);
	}

	/**
	 * Every login outcome calls share, which re-checks publish_actions and answers "0" if it is
	 * still missing, so the caller always gets a result.
	 */
	private static void loginWithPublishPermission(final Bundle params, final int callback) {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().registerCallback(callbackManager,
						new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(LoginResult loginResult) {
								Log.i("supervegas", "Facebook login with public_actions success");
								share(params, callback);
							}

							@Override
							public void onCancel() {
								Log.i("supervegas", "Facebook login with public_actions cancel");
								share(params, callback);
							}

							@Override
							public void onError(FacebookException exception) {
								Log.i("supervegas", "Facebook login with public_actions error");
								share(params, callback);
							}
						});
				LoginManager.getInstance().logInWithPublishPermissions(mainActivity, Arrays.asList("publish_actions"));
			}
		});
	}

	/**
	 * Answers "0" when publish_actions is absent or the feed POST returns an error, and "1" when
	 * the POST succeeds.
	 */
	private static void share(Bundle params, final int callback) {
		if (!isPermissionGranted("publish_actions")) {

			Functions.luaFunction(mainActivity, callback, "0");

		} else {
			Log.d("supervegas", "call share");
			Log.d("supervegas", params.toString());

			AccessToken token = AccessToken.getCurrentAccessToken();
			Log.d("supervegas", token.getPermissions().toString());

			GraphRequest request = new GraphRequest(token, "/me/feed", params, HttpMethod.POST,
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							Log.d("supervegas", response.toString());
							String resultCode;
							if (response.getError() != null) {
								resultCode = "0";
							} else {
								resultCode = "1";
							}
							Functions.luaFunction(mainActivity, callback, resultCode);

						}
					});
			request.executeAsync();
		}
	}

	/**
	 * Reads link, message, title, description, caption and picture from the JSON in that order; a
	 * missing key stops at that point, so with no "title" only link and message are sent. Invalid
	 * JSON sends an empty bundle.
	 */
	public static void post(String params, int callback) {
		Log.d("supervegas", "call post");

		Bundle send_params = new Bundle();

		try {
			JSONObject json = new JSONObject(params);
			send_params.putString("link", json.getString("link"));
			send_params.putString("message", json.getString("message"));
			send_params.putString("title", json.getString("title"));
			send_params.putString("description", json.getString("description"));
			send_params.putString("caption", json.getString("caption"));
			send_params.putString("picture", json.getString("picture"));
		} catch (Exception e) {

		}

		if (!isPermissionGranted("publish_actions")) {

			Log.d("supervegas", "no permission");

			loginWithPublishPermission(send_params, callback);

		} else {
			Log.d("supervegas", "post");
			share(send_params, callback);
		}
	}

	/**
	 * Only clears the session on the UI thread; no result is sent to the callback.
	 */
	public static void logout(final int callback) {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().logOut();
				Log.i("supervegas", "Facebook Logout");
			}
		});
	}
}
