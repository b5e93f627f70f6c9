// Stand-in for the Alipay SDK's H5 pay screen; only registered as a payment activity, never paying.
package com.alipay.sdk.app;

import android.app.Activity;

public class H5PayActivity extends Activity {
}
