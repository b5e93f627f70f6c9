/*
 * Performs an HTTP GET on a worker thread and reports the outcome to the owning RequestSender's
 * handler as a Message: what 2 with the body text on status 200, and what 3 with an error text on
 * any other status or on any exception.
 */
package com.dalvolin.net;

import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class GetRequestTask implements Runnable {
	final RequestSender owner;
	/**
	 * Full URL with its query string already appended, as assembled by RequestSender.getRequest.
	 */
	private final StringBuffer url;

	GetRequestTask(RequestSender owner, StringBuffer url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public final void run() {
		try {
			URL u = new URL(url.toString());
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(false);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			int responseCode = conn.getResponseCode();
			Log.d("xy", "url:" + url.toString() + " ,responseCode="
					+ responseCode);
			if (responseCode == 200) {
				InputStream inStream = conn.getInputStream();
				int len = -1;
				// Copies the body one byte at a time until read returns -1 at end of stream.
				while ((len = inStream.read()) != -1) {
					outStream.write(len);
				}
				inStream.close();
				outStream.flush();
				byte[] _by = outStream.toByteArray();
				// Decodes with the platform default charset, while the POST path reads the body as
				// UTF-8.
				String data = new String(_by, 0, _by.length);
				Message message = new Message();
				message.what = 2;
				message.obj = data;
				this.owner.handler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = 3;
				message.obj = "http connet failed:" + responseCode;
				this.owner.handler.sendMessage(message);
			}
			conn.disconnect();

		} catch (Exception e) {
			// Any failure, including a malformed URL or a timeout, becomes a what 3 message
			// carrying the exception text.
			Message message = new Message();
			message.what = 3;
			message.obj = "http connet failed:" + e.getMessage();
			this.owner.handler.sendMessage(message);
		}
	}
}
