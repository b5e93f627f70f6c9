/*
 * Tests LoginManager against a StandInServer set up for each test. saveAccount must write the
 * session store, the preferences and the account map. A password-less entry from the server must
 * not overwrite a saved password, and reset must keep the account list. finishLogin must pass the
 * saved uid to the game. The second test covers the sender's error reply for an unknown path and
 * its silent drop of a request whose action sits in YpfUtils.actionCancelStack.
 */
package com.ralvinex.manager;

import static host.Waits.call;
import static org.junit.Assert.*;

import android.app.Application;

import com.game.sdk.core.SdkManager;
import com.ralvinex.bean.AccountInfo;
import com.ralvinex.bean.ResponseBean;
import com.ralvinex.net.NetAction;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.YpfUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import standin.StandInServer;

/** LoginManager's save and finish rules and its sender's error and cancel paths. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    private Application app;
    private StandInServer server;
    private final LoginManager lm = LoginManager.getInstance();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start(0);
        System.setProperty("pay.base.url", server.url());
        SdkManager.initialize(app, new BaseAnchorImpl(), (c, a, cb) -> { });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void saveKeepsTheSessionAndFinishHandsItToTheGame() throws Exception {
        // The uid arrives as the number 10086.0 and is stored as the string "10086".
        ResponseBean bean = ResponseBean.parse("{\"code\":0,\"data\":{\"uid\":10086.0,\"token\":\"t\",\"idcard\":1,\"resource_id\":\"7\"}}");
        lm.saveAccount(bean, "pw", "acc");
        assertEquals("10086", com.dalvolin.pay2.SessionStore.getUid(app));
        assertEquals("acc", PreferenceUtils.getUserName(app));
        assertEquals("7", com.dalvolin.pay2.SessionStore.getResourceId(app));
        // Account, password, uid and token are joined by "&#&" in that order.
        assertEquals("acc&#&pw&#&10086&#&t", PreferenceUtils.getLastUserLogin(app));
        // a server entry without password does not replace the saved one
        lm.addAccount(new AccountInfo("", "", "", "", "acc"));
        assertEquals("pw", lm.getAccountMap().get("acc").getPassword());
        // reset keeps the saved accounts, so the list still has "acc".
        lm.reset();
        assertTrue(lm.getAccountList().contains("acc"));

        // finishLogin hands the saved session to the game
        ArrayList<Integer> ids = new ArrayList<>();
        // The game's login callback gets the uid as an int.
        BaseAnchorImpl.loginCallback = info -> ids.add(info.getUserId());
        lm.finishLogin(app);
        assertEquals(10086, (int) ids.get(0));
        assertTrue(BaseAnchorImpl.isLogin);
    }

    @Test
    public void failedOrCancelledRequestsAreHandled() throws Exception {
        // not found answers -1 (no server: LoginFragmentTest)
        System.setProperty("pay.base.url", server.url() + "/missing");
        // An unknown path fails with code -1 and the network-failure message.
        ResponseBean failed = call(cb -> lm.requestRandomName(cb));
        assertEquals(-1, failed.getCode());
        assertEquals("网络连接失败", failed.getMessage());
        System.setProperty("pay.base.url", server.url());

        // a request whose progress was cancelled gets no reply
        YpfUtils.actionCancelStack = new ArrayList<>();
        // Marks the random-name request as cancelled before it is sent.
        YpfUtils.actionCancelStack.add(NetAction.EVENT_GET_RANDOM_LOGIN);
        boolean[] got = {false};
        lm.requestRandomName((a, b) -> got[0] = true);
        // About 0.5 s (50 rounds of 10 ms) for any reply to arrive while the looper runs.
        for (int i = 0; i < 50; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(10); }
        assertFalse(got[0]);
        // The dropped reply uses up its entry, so the next request below gets its normal code 0.
        assertTrue(YpfUtils.actionCancelStack.isEmpty());
        assertEquals(0, call(cb -> lm.requestRandomName(cb)).getCode());
    }
}
