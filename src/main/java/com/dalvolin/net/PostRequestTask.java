/*
 * Uses Apache HttpClient with 10-second connect and socket timeouts. A 200 response reaches the
 * handler as what 1 with the trimmed UTF-8 body, and any other status or exception arrives as what
 * 3 with an error text.
 */
package com.dalvolin.net;

import android.os.Message;
import android.util.Log;

import com.ralvinex.utils.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * Runs on a worker thread. It posts params form-encoded to url + request.path and reports back
 * through the owner's handler.
 */
final class PostRequestTask implements Runnable {
	final RequestSender owner;
	private final String url;
	/**
	 * Raw map whose entries are read as String key/value pairs when the form is built.
	 */
	private final Map params;
	
	PostRequestTask(RequestSender owner, String url, Map params) {
		this.owner = owner;
		this.url = url;
		this.params = params;
	}
	
	@Override
	public final void run() {
		try {
			// On an empty url or null params no message is sent, so ResponseHandler never runs for
			// this request.
			if (StringUtils.isEmpty(url) || params == null) {
				return;
			}
			
			// Entries are cast to String pairs, so a non-String key or value throws
			// ClassCastException, which is caught below as a what 3 error.
			Set<Map.Entry<String, String>> set = params.entrySet();
			Iterator<Map.Entry<String, String>> i = set.iterator();
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			while (i.hasNext()) {
				Map.Entry<String, String> entry = i.next();
				paramList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
			HttpPost httpPost = new HttpPost(new StringBuilder(url).append(this.owner.request.path).toString());
			// An empty map still sends the POST, only without a body.
			if (!paramList.isEmpty()) {
				httpPost.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
			}
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				// A 200 response with no entity sends no message at all.
				if (httpEntity != null) {
					InputStream is = httpEntity.getContent();
					BufferedReader reader = new BufferedReader(
						    new InputStreamReader(is, "UTF-8"));
					StringBuilder sb = new StringBuilder();
					String line = null;
					// readLine strips line breaks, so a multi-line body is joined without
					// separators; for example "a\nb" becomes "ab".
					while ((line = reader.readLine()) != null) {
					  sb.append(line);
					}
					reader.close();
					String data = sb.toString().trim();
					Message message = new Message();
					message.what = 1;
					message.obj = data;
					this.owner.handler.sendMessage(message);					
				}
			} else {
				Log.d("xy", "code:"+httpResponse.getStatusLine().getStatusCode()+","+httpResponse);
				Message message = new Message();
				message.what = 3;
				message.obj = "http connet failed:"+httpResponse.getStatusLine().getStatusCode();
				this.owner.handler.sendMessage(message);
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			// Covers timeouts, I/O and encoding failures alike; the text is whatever the exception
			// reports, possibly null, which gives "http connet failed:null".
			Message message = new Message();
			message.what = 3;
			message.obj = "http connet failed:"+e.getMessage();
			this.owner.handler.sendMessage(message);
		}
	}
}
