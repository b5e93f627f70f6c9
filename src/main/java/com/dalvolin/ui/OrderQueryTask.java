package com.dalvolin.ui;

import com.dalvolin.net.ApiEvent;
import com.dalvolin.net.RequestSender;
import com.dalvolin.pay2.SessionStore;

import java.util.HashMap;

/** One order query of the poll, run on the UI thread so the reply comes back there. */
final class OrderQueryTask implements Runnable {

	final PollTask pollTask;

	OrderQueryTask(PollTask pollTask) {
		this.pollTask = pollTask;
	}

	@Override
	public final void run() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", PayCenterActivity.orderId);
		params.put("uid", SessionStore.getUid(pollTask.activity));
		new RequestSender(new QueryResultHandler(this), ApiEvent.EVENT_ORDER_QUERY).getRequest(pollTask.url, params);
	}
}
