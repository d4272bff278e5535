/*
 * Performs one blocking HTTP GET and returns the whole body as UTF-8 text; an error status or a
 * timeout surfaces as IOException, and the connection is released either way.
 */
package com.belviren.tools;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpTools {
	public static String httpGet(String url, Bundle params, int timeoutMs) throws IOException {
		StringBuilder query = new StringBuilder();
		for (String key : params.keySet()) {
			// The first pair opens with ? and the rest with &, both sides URL-encoded, in the
			// Bundle's key order: for example {a: "x y", b: 2} gives ?a=x+y&b=2.
			query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(key, "UTF-8"))
					.append("=").append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
		connection.setConnectTimeout(timeoutMs);
		connection.setReadTimeout(timeoutMs);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
