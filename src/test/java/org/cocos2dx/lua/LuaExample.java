/*
 * Runs one scripted session that prints each step instead of asserting: every screen the bridge
 * opens is answered OK and shown, and Lua results appear in the bridge stub's printout.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.belviren.facebook.Facebook;
import com.belviren.slots.SlotsServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Plays the engine's Lua side: launches the app through an app link and calls each method as Lua would.
@RunWith(RobolectricTestRunner.class)
public class LuaExample {
	private AppActivity app;

	/**
	 * Answers the next screen with OK and one extra, then idles the main looper so posted Graph
	 * callbacks reach Lua before the next call.
	 */
	private void answer(String key, String value) {
		Intent screen = shadowOf(app).getNextStartedActivityForResult().intent;
		System.out.println("screen " + screen.getAction() + " " + screen.getExtras() + ", answered " + value);
		shadowOf(app).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra(key, value));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void play() throws Exception {
		// Sends log output, including the tracking outcome, to the console with the rest.
		ShadowLog.stream = System.out;
		SlotsServer server = new SlotsServer();
		System.setProperty("slots.server", server.getUrl());
		Bundle appLink = new Bundle();
		appLink.putString("target_url", "https://belviren.example/slots");
		app = Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("belviren://share/7?from=feed"))
				.putExtra("al_applink_data", appLink)).setup().get();
		// A fixed pause lets the launch's share tracking finish, where FacebookTest polls the log.
		Thread.sleep(2000);
		Facebook.login(1);
		answer("account", "1001");
		Facebook.getCurrentData(2);
		System.out.println("isLogin: " + Facebook.isLogin() + ", getProfilePicURI: " + Facebook.getProfilePicURI(100, 100));
		Facebook.getGameFriendsList(64, 3);
		// The first login asked only public_profile, so the friends list opens a login for
		// user_friends; same account, so the stub keeps earlier permissions too.
		answer("account", "1001");
		Facebook.getInvitableFriendsList(64, 4);
		// No screen here: idling alone delivers the invitable list to handle 4.
		shadowOf(Looper.getMainLooper()).idle();
		Facebook.showRequestDialog("Spin with me", "Free coins inside", Arrays.asList("1002"));
		answer("request_id", "5501");
		Facebook.post("{\"link\":\"https://belviren.example\",\"message\":\"Big win!\"}", 5);
		answer("account", "1001");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.belviren").signatures = new Signature[] {new Signature("0123abcd")};
		Facebook.facebookHash();
		Facebook.logout(6);
		System.out.println("isLogin after logout: " + Facebook.isLogin());
		server.stop();
	}
}
