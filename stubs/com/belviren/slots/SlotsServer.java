package com.belviren.slots;

import android.net.Uri;
import android.text.TextUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's slots server, in-process on a free loopback port: /share_track records
 * the share and answers {"code":0}, or {"code":1} when share_uri or target_link is empty.
 */
public class SlotsServer {
	public final List<Uri> shares = Collections.synchronizedList(new ArrayList<Uri>());
	private final HttpServer server;

	public SlotsServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/share_track", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Uri share = Uri.parse(exchange.getRequestURI().toString());
				int code = 1;
				if (!TextUtils.isEmpty(share.getQueryParameter("share_uri")) && !TextUtils.isEmpty(share.getQueryParameter("target_link"))) {
					shares.add(share);
					code = 0;
				}
				byte[] body = ("{\"code\":" + code + "}").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	public String getUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
