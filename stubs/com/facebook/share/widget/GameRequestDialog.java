package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;

/** Stand-in for Facebook's Android SDK: starts the request screen; its answer reaches the callback. */
public class GameRequestDialog {
	private static final int REQUEST_CODE = 64213;
	private final Activity activity;

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(new Result(data.getStringExtra("request_id")));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void show(GameRequestContent content) {
		ArrayList<String> recipients = content.getRecipients() == null ? null : new ArrayList<String>(content.getRecipients());
		// Starts a plain intent for tests to answer; the SDK shows Facebook's own request dialog
		// instead.
		activity.startActivityForResult(new Intent("com.facebook.GAME_REQUEST").putExtra("title", content.getTitle())
				.putExtra("message", content.getMessage()).putStringArrayListExtra("recipients", recipients), REQUEST_CODE);
	}

	public static class Result {
		private final String requestId;

		Result(String requestId) {
			this.requestId = requestId;
		}

		public String getRequestId() {
			return requestId;
		}
	}
}
