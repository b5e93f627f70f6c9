// Stand-in for the Alipay SDK's auth screen; only registered as a payment activity.
package com.alipay.sdk.auth;

import android.app.Activity;

public class AuthActivity extends Activity {
}
