package com.dalvolin.pay2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.game.sdk.callback.StartCallback;
import com.game.sdk.core.SdkManager;
import com.game.sdk.model.PayArgs;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PaySdkTest {

    /**
     * A fully valid order; each check builds a fresh copy and breaks a single field.
     */
    public static PayArgs args() {
        PayArgs a = new PayArgs();
        a.amount = "6"; a.appName = "game"; a.orderNum = "cp-1"; a.passportId = "role-1"; a.userName = "hero";
        a.callBackUrl = "http://cp.example/notify"; a.uid = "10001"; a.buyId = "gem6"; a.productName = "gem6";
        a.serverId = "s1"; a.serverName = "S1"; a.extra = "x";
        return a;
    }

    /** 8888 before init, then the first failing check in order, then 0 once logged in. */
    @Test
    public void checksReportFirstFailingCodeInOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer s = StandInServer.start(0);
        System.setProperty("pay.base.url", s.url());
        try {
            SdkManager.initialize(app, new BaseAnchorImpl(), new PaySdk());
            // Marks the real-name check as passed, so it is not what fails below.
            PreferenceUtils.setIdCard(app, 1);
            // A one-element array so the lambda can write to it; -1 means the callback has not run
            // yet.
            final int[] code = {-1};
            StartCallback cb = info -> code[0] = info.getResultCode();
            String[] fields = {"amount", "appName", "orderNum", "passportId", "userName", "callBackUrl", "uid", "buyId", "productName"};
            int[] codes = {1002, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011};
            for (int i = 0; i < fields.length; i++) {
                PayArgs a = args();
                // Alternates blank and null: even indexes get "" and odd ones null, so amount
                // becomes "" and appName null, and both forms get tested.
                PayArgs.class.getField(fields[i]).set(a, i % 2 == 0 ? "" : null);
                SdkManager.pay(app, a, cb);
                // All other fields are valid, so the code shows which check caught this field;
                // checks run in the wrong order would show up as a different code.
                assertEquals(fields[i], codes[i], code[0]);
            }
            PayArgs zero = args();
            zero.amount = "0";
            SdkManager.pay(app, zero, cb);
            // A zero amount is rejected with the same code as an empty amount.
            assertEquals(1002, code[0]);
            SdkManager.pay(app, args(), cb);
            // Every field is valid but no resource id is stored yet, so this gives 1012.
            assertEquals(1012, code[0]);
            PreferenceUtils.setResourceId(app, "7");
            SdkManager.pay(app, args(), cb);
            // Storing a resource id is the last thing needed for pay to report 0.
            assertEquals(0, code[0]);
            // A null callback must not throw.
            SdkManager.pay(app, args(), null);
            Field f = BaseAnchorImpl.class.getDeclaredField("sApp");
            f.setAccessible(true);
            // Clearing the static sApp by reflection makes the SDK look uninitialized again, so
            // the next pay reports 8888.
            f.set(null, null);
            SdkManager.pay(app, args(), cb);
            assertEquals(8888, code[0]);
            SdkManager.pay(app, args(), null);
        } finally {
            s.stop();
        }
    }

    /** No stored app id, no channel entry and a manifest without meta-data: no app id. */
    @Test
    public void appIdWithoutMetaDataIsEmpty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info lets the test strip the manifest's meta-data for this
        // test only.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals("", SessionStore.getAppId(app));
    }
}
