package com.zalnorix;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET requests for SplashActivity's station config.
 */
public class HttpHandler {

	/**
	 * Returns the response body, or null when the server can't be reached or answers an error.
	 */
	public InputStream CallServer(String reqUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			return new BufferedInputStream(conn.getInputStream());
		} catch (IOException e) {
			Log.e("HttpHandler", "CallServer: " + e);
			return null;
		}
	}

	public String StreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			Log.e("HttpHandler", "StreamToString: " + e);
		}
		return sb.toString();
	}
}
