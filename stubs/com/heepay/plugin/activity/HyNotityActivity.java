// Stand-in for the Heepay plugin's result screen; only registered as a payment activity.
package com.heepay.plugin.activity;

import android.app.Activity;

public class HyNotityActivity extends Activity {
}
