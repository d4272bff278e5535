package com.facebook.share.model;

import java.util.List;

/** Stand-in for Facebook's Android SDK: what a game request asks. */
public class GameRequestContent {
	private String title, message;
	private List<String> recipients;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public static class Builder {
		private final GameRequestContent content = new GameRequestContent();

		public Builder setTitle(String title) {
			content.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			content.message = message;
			return this;
		}

		public Builder setRecipients(List<String> recipients) {
			content.recipients = recipients;
			return this;
		}

		public GameRequestContent build() {
			// Later setters change content already built; the SDK's build makes a new object.
			return content;
		}
	}
}
