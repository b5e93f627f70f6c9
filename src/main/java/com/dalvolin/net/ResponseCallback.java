/*
 * Receives the event a request was made for, together with the raw response text.
 */
package com.dalvolin.net;

public interface ResponseCallback<T> {
	void onResult(ApiEvent apiEvent, T result);
}
