/*
 * Checks the Facebook bridge through AppActivity on Robolectric, with SDK and server stubs. A call
 * that needs a screen starts an activity for result; the test answers it, AppActivity forwards the
 * answer to the bridge, and each Lua handle's value is read after idling the main looper. Token
 * and profile are static, so each test starts logged out; app-link tests poll the log for the
 * tracking outcome.
 */
package com.belviren.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belviren.slots.SlotsServer;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private AppActivity activity;

	@Before
	public void start() {
		// Clears the static token and profile so a login from an earlier test cannot carry over.
		LoginManager.getInstance().logOut();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/**
	 * Pops the next screen started for result and delivers resultCode and data to it, throwing
	 * NullPointerException if none was started; returns the screen for its extras.
	 */
	private Intent answer(int resultCode, Intent data) {
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(screen, resultCode, data);
		return screen;
	}

	private Intent logIn() {
		return answer(Activity.RESULT_OK, new Intent().putExtra("account", "1001"));
	}

	private static String lua(int callback) {
		// Idling runs work posted to the main looper, such as Graph callbacks; remove leaves the
		// handle empty, so a later read sees only a new value or null.
		shadowOf(Looper.getMainLooper()).idle();
		return Cocos2dxLuaJavaBridge.received.remove(callback);
	}

	@Test
	public void loginSendsTheProfileToLuaAndSavesIt() throws Exception {
		Facebook.login(1);
		assertEquals(Arrays.asList("public_profile"), logIn().getStringArrayListExtra("permissions"));
		String profile = lua(1);
		assertEquals("{\"id\":\"1001\",\"name\":\"Ana Maria Lopez\",\"firstName\":\"Ana\",\"lastName\":\"Lopez\",\"middleName\":\"Maria\"}", profile);
		SharedPreferences preferences = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		assertEquals("1001", preferences.getString("facebook_user_id", null));
		assertEquals(profile, preferences.getString("facebook_user_info", null));
	}

	@Test
	public void currentDataIsTheProfileOrEmpty() throws Exception {
		Facebook.getCurrentData(2);
		assertEquals("{}", lua(2));
		Facebook.login(1);
		logIn();
		Facebook.getCurrentData(2);
		assertEquals(lua(1), lua(2));
	}

	@Test
	public void loginAndLogoutSetIsLoginAndThePicturePath() {
		Facebook.login(1);
		logIn();
		assertTrue(Facebook.isLogin());
		assertEquals("/1001/picture", Facebook.getProfilePicURI(50, 50));
		Facebook.logout(3);
		assertFalse(Facebook.isLogin());
		assertEquals("", Facebook.getProfilePicURI(50, 50));
	}

	@Test
	public void gameFriendsAskForUserFriendsAndTheirPicturesFollowPicSize() throws Exception {
		// With no token the call first opens a login for user_friends. The stub adds a picture
		// only when the request fields match picture.width(N).height(N), so 64 shows picSize
		// reached them.
		Facebook.getGameFriendsList(64, 4);
		assertEquals(Arrays.asList("user_friends"), logIn().getStringArrayListExtra("permissions"));
		JSONObject friend = new JSONObject(lua(4)).getJSONArray("data").getJSONObject(0);
		assertEquals("Ben Okafor", friend.getString("name"));
		assertEquals(64, friend.getJSONObject("picture").getJSONObject("data").getInt("height"));
	}

	@Test
	public void gameAndInvitableFriendsFailWhenTheLoginIsCancelledOrTheRequestFails() {
		Facebook.getGameFriendsList(64, 4);
		answer(Activity.RESULT_CANCELED, null);
		assertEquals("failed", lua(4));
		// An unexpired token already holding user_friends skips the login screen, so the failed
		// answer here comes from the Graph request itself.
		AccessToken.setCurrentAccessToken(new AccessToken("1009", Collections.singleton("user_friends"), new Date(Long.MAX_VALUE)));
		Facebook.getGameFriendsList(64, 4);
		assertEquals("failed", lua(4));
		Facebook.getInvitableFriendsList(64, 5);
		assertEquals("failed", lua(5));
	}

	@Test
	public void invitableFriendsListAllOfThem() throws Exception {
		Facebook.getInvitableFriendsList(32, 5);
		logIn();
		assertEquals("Dana Kovac", new JSONObject(lua(5)).getJSONArray("data").getJSONObject(1).getString("name"));
	}

	@Test
	public void requestDialogShowsItsContentAfterTheLogin() {
		Facebook.showRequestDialog("Spin", "Free coins", Collections.singletonList("1002"));
		logIn();
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("Free coins", screen.getStringExtra("message"));
		assertEquals(Arrays.asList("1002"), screen.getStringArrayListExtra("recipients"));
	}

	@Test
	public void postSendsOneOnlyWhenPublished() {
		String post = "{\"link\":\"https://belviren.example\",\"message\":\"Big win\"}";
		Facebook.post(post, 6);
		answer(Activity.RESULT_CANCELED, null);
		assertEquals("0", lua(6));
		Facebook.post(post, 6);
		// The second post opens a login for publish_actions, which the stub Graph POST needs, so 1
		// means the post was stored.
		assertEquals(Arrays.asList("publish_actions"), logIn().getStringArrayListExtra("permissions"));
		assertEquals("1", lua(6));
		Facebook.post("{}", 6);
		assertEquals("0", lua(6));
	}

	@Test
	public void facebookHashIsTheSha1OfTheSignature() {
		// Gives the package one known signature so the hash is fixed; the trailing newline belongs
		// to the expected value.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.belviren").signatures = new Signature[] {new Signature("0123abcd")};
		assertEquals("lKGGbf0m6dNaRoReNfyekNgBDIQ=\n", Facebook.facebookHash());
	}

	@Test
	public void anExpiredTokenHasNoPermission() {
		// Expiry at the current instant counts as expired, since isExpired is true unless now is
		// before expires, so the bridge asks for user_friends again.
		AccessToken.setCurrentAccessToken(new AccessToken("1001", Collections.singleton("user_friends"), new Date()));
		Facebook.getGameFriendsList(64, 4);
		assertEquals(Arrays.asList("user_friends"), logIn().getStringArrayListExtra("permissions"));
	}

	/**
	 * Polls the supervegas tag up to 100 times, 100 ms apart, for the first message starting with
	 * track, since tracking ends asynchronously; null on timeout.
	 */
	private static String trackLog() throws InterruptedException {
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("supervegas")) {
				if (item.msg.startsWith("track")) {
					return item.msg;
				}
			}
		}
		return null;
	}

	private static void launch(String data) {
		Bundle appLink = new Bundle();
		appLink.putString("target_url", "https://belviren.example/slots");
		Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(data)).putExtra("al_applink_data", appLink)).setup();
	}

	@Test
	public void anAppLinkLaunchTracksTheShare() throws Exception {
		SlotsServer server = new SlotsServer();
		System.setProperty("slots.server", server.getUrl());
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		launch("belviren://share/7?from=feed");
		assertEquals("track success", trackLog());
		server.stop();
		assertEquals(1, server.shares.size());
		Uri share = server.shares.get(0);
		assertEquals("belviren://share/7", share.getQueryParameter("share_uri"));
		assertEquals("https://belviren.example/slots", share.getQueryParameter("target_link"));
		assertEquals("com.belviren", share.getQueryParameter("packagename"));
		assertEquals("9774d56d682e549c", share.getQueryParameter("deviceid"));
		assertEquals("356938035643809", share.getQueryParameter("imei"));
	}

	@Test
	public void aRefusedShareFailsAndAnUnreachableServerIsAnError() throws Exception {
		SlotsServer server = new SlotsServer();
		System.setProperty("slots.server", server.getUrl());
		// A data URI with only a query leaves share_uri empty, which the stub server refuses with
		// code 1.
		launch("?from=feed");
		assertEquals("track failed", trackLog());
		server.stop();
		// Clears the earlier failed line so trackLog finds only the next outcome.
		ShadowLog.clear();
		// The server is stopped, so the request fails to connect and is logged as an error.
		launch("belviren://share/7");
		assertTrue(trackLog().startsWith("track error"));
	}
}
