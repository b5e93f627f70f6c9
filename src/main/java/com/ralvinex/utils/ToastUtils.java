/*
 * Shows short or long toasts with the message text enlarged to 16 sp, and a null context returns
 * without showing anything. Each method finds the text through the standard android.R.id.message
 * view and leaves its size unchanged if that view is absent.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {
    public static void showShortToast(Context context, String input) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, input, Toast.LENGTH_SHORT);
        TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTextSize(16);
        }
        toast.show();
    }

    public static void showLongToast(Context context, String input) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, input, Toast.LENGTH_LONG);
        TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTextSize(16);
        }
        toast.show();
    }
}
