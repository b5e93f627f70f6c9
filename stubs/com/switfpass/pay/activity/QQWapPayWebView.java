// Stand-in for the SwiftPass SDK's QQ wallet web screen; only registered as a payment activity.
package com.switfpass.pay.activity;

import android.app.Activity;

public class QQWapPayWebView extends Activity {
}
