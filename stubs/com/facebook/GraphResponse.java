package com.facebook;

import org.json.JSONObject;

/** Stand-in for Facebook's Android SDK: a Graph answer, or its error. */
public class GraphResponse {
	private final JSONObject jsonObject;
	private final FacebookException error;

	GraphResponse(JSONObject jsonObject, FacebookException error) {
		this.jsonObject = jsonObject;
		this.error = error;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}

	public FacebookException getError() {
		return error;
	}
}
