// Stand-in for the Alipay app SDK's pay task (obfuscated class a_2). It never pays: every call
// answers with the user-cancelled status 6001.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    private static final String NOT_PAID = "6001";

    public a_2(Activity activity) {
    }

    /** Old-style pay: the result string in "resultStatus={..};memo={..};result={..}" form. */
    public String a(String orderInfo, boolean showLoading) {
        Map<String, String> result = b(orderInfo, showLoading);
        return "resultStatus={" + result.get("resultStatus") + "};memo={" + result.get("memo")
                + "};result={" + result.get("result") + "}";
    }

    /** V2 pay: the result as resultStatus/memo/result entries. */
    public Map<String, String> b(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", NOT_PAID);
        result.put("memo", "stand-in: not paid");
        result.put("result", "");
        return result;
    }
}
