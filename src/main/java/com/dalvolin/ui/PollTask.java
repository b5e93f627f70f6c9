/*
 * Waits two minutes and then schedules an OrderQueryTask on the UI thread, up to four times, two
 * minutes apart. QueryResultHandler sets retryCount to 4 on a confirmed payment, which ends the
 * loop early. An empty url skips polling entirely.
 */
package com.dalvolin.ui;

import android.text.TextUtils;

/** Queries the order state up to four times, two minutes apart. */
public final class PollTask implements Runnable {

    final PayCenterActivity activity;
    String url;
    /**
     * volatile so this loop sees the 4 written from the query callback.
     */
    volatile int retryCount = 0;

    public PollTask(PayCenterActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void run() {
        if (TextUtils.isEmpty(this.url)) {
            return;
        }
        try {
            // An interrupt is only logged, so polling carries on with the next query.
            Thread.sleep(120000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        while (this.retryCount < 4) {
            activity.runOnUiThread(new OrderQueryTask(this));
            this.retryCount += 1;
            try {
                Thread.sleep(120000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
