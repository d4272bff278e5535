package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in for Facebook's Android SDK and Graph API: friends lists and feed posts of the token's account. */
public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private static final Pattern PICTURE = Pattern.compile("picture\\.width\\((\\d+)\\)\\.height\\((\\d+)\\)");
	private final AccessToken accessToken;
	private final String graphPath;
	private Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
		return newGraphPathRequest(accessToken, "/me/friends", new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				JSONObject json = response.getJSONObject();
				callback.onCompleted(json == null ? null : json.optJSONArray("data"), response);
			}
		});
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(accessToken, graphPath, new Bundle(), HttpMethod.GET, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		// No network or background thread: the answer is built from accounts.json on the main
		// looper, unlike the SDK, which sends the request off the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(execute());
			}
		});
	}

	private GraphResponse execute() {
		try {
			String userId = accessToken.getUserId();
			JSONObject account = AccessToken.getAccount(userId);
			if (httpMethod == HttpMethod.GET && graphPath.matches("/me/(invitable_)?friends")) {
				JSONArray friends = account.getJSONArray(graphPath.substring(4));
				Matcher picture = PICTURE.matcher(parameters.getString("fields", ""));
				boolean sized = picture.find();
				JSONArray data = new JSONArray();
				for (int i = 0; i < friends.length(); i++) {
					JSONObject friend = new JSONObject(friends.getString(i));
					if (sized) {
						int width = Integer.parseInt(picture.group(1)), height = Integer.parseInt(picture.group(2));
						friend.put("picture", new JSONObject().put("data", new JSONObject().put("width", width).put("height", height)
								.put("url", Profile.pictureUri(friend.getString("id"), width, height).toString())));
					}
					data.put(friend);
				}
				return new GraphResponse(new JSONObject().put("data", data), null);
			}
			if (httpMethod == HttpMethod.POST && graphPath.equals("/me/feed") && accessToken.getPermissions().contains("publish_actions")
					&& (parameters.containsKey("message") || parameters.containsKey("link"))) {
				JSONArray feed = account.getJSONArray("feed");
				JSONObject post = new JSONObject().put("id", userId + "_" + feed.length());
				for (String key : parameters.keySet()) {
					post.put(key, parameters.get(key));
				}
				feed.put(post);
				return new GraphResponse(new JSONObject().put("id", post.get("id")), null);
			}
			// Any other path or method fails here; the SDK would send it to the Graph API as is.
			return new GraphResponse(null, new FacebookException("unsupported request: " + httpMethod + " " + graphPath));
		} catch (Exception e) {
			return new GraphResponse(null, new FacebookException(e.toString()));
		}
	}
}
