/*
 * Starts a GET or POST on a new thread for one ApiEvent and routes the answer back to a
 * ResponseCallback through a ResponseHandler. The handler is created with the sender, so it is
 * bound to the looper of the constructing thread. Each request raises the shared loading count,
 * and the handler lowers that count when a message arrives.
 */
package com.dalvolin.net;

import android.os.Handler;

import com.dalvolin.pay2.LoadingManager;
import com.ralvinex.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class RequestSender<PersistentCookieStore, T> {
	ResponseCallback<T> callback = null;
	ApiEvent request = null;
	Handler handler = new ResponseHandler(this);

	public RequestSender(ResponseCallback<T> callback, ApiEvent request) {
		this.request = request;
		this.callback = callback;
	}
	
	public void postRequest(String url, Map<String, String> params) {
		LoadingManager.showLoading(request);
		Thread thread = new Thread(new PostRequestTask(this, url, params));
		thread.start();
	}

	public void getRequest(String url, HashMap<String, String> params) {
		// An empty map also aborts, so every GET sent carries at least one query pair.
		if (StringUtils.isEmpty(url) || params == null || params.size() == 0) {
			return;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(url).append(request.path);
		Set<Entry<String, String>> set = params.entrySet();
		Iterator<Entry<String, String>> i = set.iterator();
		// For url "u" and params {a=1}, the result is "u" + request.path + "&a=1".
		sb.append("&");
		while (i.hasNext()) {
			Entry<String, String> entry = i.next();
			try {
				// Null values are sent as empty strings, while keys are appended without encoding.
				String val = entry.getValue() == null ? "" : entry.getValue();
				sb.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(val, "UTF-8")).append("&");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Drops the trailing & left after the last pair.
		if (sb.lastIndexOf("&") == sb.length() - 1) {
			sb.deleteCharAt(sb.length() - 1);
		}

		LoadingManager.showLoading(request);
		Thread thread = new Thread(new GetRequestTask(this, sb));
		thread.start();
	}
}
