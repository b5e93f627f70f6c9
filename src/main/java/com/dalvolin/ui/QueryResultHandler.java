/*
 * Callback for an order query. When the reply's ret is 0 and its data object's is_success equals
 * "1", it reads the amount and content fields from data and passes them on. It then stops the
 * owning PollTask. Any other reply leaves polling running for the remaining tries.
 */
package com.dalvolin.ui;

import android.text.TextUtils;

import com.dalvolin.net.ApiEvent;
import com.dalvolin.net.JsonParser;
import com.dalvolin.net.ResponseCallback;

final class QueryResultHandler implements ResponseCallback {

	final OrderQueryTask task;

	QueryResultHandler(OrderQueryTask task) {
		this.task = task;
	}

	@Override
	public final void onResult(ApiEvent event, Object callbackData) {
		// The callback data is assumed to be the reply text as a String.
		String resultData = (String) callbackData;
		if (JsonParser.getJsonInt(resultData, "ret") == 0) {
			if (TextUtils.equals(JsonParser.getJsonString(JsonParser.getJsonString(resultData, "data"), "is_success"), "1")) {
				// The data object is re-extracted from the reply for each field read.
				int rmb = JsonParser.getJsonInt(JsonParser.getJsonString(resultData, "data"), "currency_amount");
				com.c.a.a.e.b.a(null, JsonParser.getJsonString(JsonParser.getJsonString(resultData, "data"), "content_name"), JsonParser.getJsonString(JsonParser.getJsonString(resultData, "data"), "content_id"), JsonParser.getJsonInt(JsonParser.getJsonString(resultData, "data"), "content_num"), null, "RMB", true, rmb);
				// Payment confirmed: stop further polling.
				task.pollTask.retryCount = 4;
			}
		}
	}
}
