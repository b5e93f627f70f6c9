/*
 * A Runnable that hands the stored request to an a_2 built on the activity, then posts a message
 * with what 1 and object 2 to the activity's handler and finishes the activity.
 */
package com.dalvolin.ui;

import android.os.Message;

import com.alipay.sdk.app.a_2;

final class AlipayTask implements Runnable {

    private final String alipayRequest;
    final PayCenterActivity activity;

    AlipayTask(PayCenterActivity activity, String request) {
        this.activity = activity;
        this.alipayRequest = request;
    }

    @Override
    public final void run() {
        a_2 payTask = new a_2(activity);
        payTask.b(alipayRequest, true);

        Message message = new Message();
        message.what = 1;
        message.obj = 2;
        activity.handler.sendMessage(message);

        activity.finish();
    }
}
