package com.facebook;

/** Stand-in for Facebook's Android SDK: the answer to a login or a dialog. */
public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
