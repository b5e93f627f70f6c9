package com.ralvinex.manager;

import static org.junit.Assert.*;

import android.app.Application;

import com.game.sdk.core.SdkManager;
import com.ralvinex.bean.AccountInfo;
import com.ralvinex.bean.ResponseBean;
import com.ralvinex.net.NetAction;
import com.ralvinex.net.NetCallback;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.YpfUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** LoginManager's requests against the stand-in login server, as the account screens send them. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    private Application app;
    private StandInServer server;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream realOut;
    private final LoginManager lm = LoginManager.getInstance();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        realOut = System.out;
        System.setOut(new PrintStream(console, true));
        server = StandInServer.start(0);
        System.setProperty("pay.base.url", server.url());
        SdkManager.initialize(app, new BaseAnchorImpl(), (c, a, cb) -> { });
    }

    @After
    public void tearDown() {
        server.stop();
        System.setOut(realOut);
    }

    private ResponseBean call(Consumer<NetCallback<ResponseBean>> request) {
        ResponseBean[] got = {null};
        request.accept((action, bean) -> got[0] = bean);
        for (int i = 0; i < 300 && got[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertNotNull("no reply", got[0]);
        return got[0];
    }

    private String sms(String phone) {
        Matcher m = Pattern.compile("SMS " + phone + " \\w+ code (\\d+)").matcher(console.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    @Test
    public void accountRequestsNeedTheSessionAndCheckCodesAndPasswords() throws Exception {
        PreferenceUtils.setDid(app, "device-1");
        ResponseBean reg = call(cb -> lm.regist(cb, "", "pw1"));
        assertEquals(0, reg.getCode());
        String name = new JSONObject(reg.getData().toString()).getString("username");
        assertTrue("the server picks a name", name.startsWith("xy"));
        lm.saveAccount(reg, "pw1", name);

        // no session
        String token = PreferenceUtils.getToken(app);
        PreferenceUtils.setToken(app, "stale");
        assertEquals(5, call(cb -> lm.queryBindPhone(cb)).getCode());
        assertEquals(5, call(cb -> lm.getPayHistory(cb)).getCode());
        assertEquals(5, call(cb -> LoginManager.checkLogin(cb)).getCode());
        PreferenceUtils.setToken(app, token);
        assertEquals(0, call(cb -> LoginManager.checkLogin(cb)).getCode());

        // bind a phone: a wrong code is refused, the right one binds
        assertEquals(0, call(cb -> lm.sendPhoneCode(cb, "13700000000")).getCode());
        assertEquals(3, call(cb -> lm.bindPhone(cb, "13700000000", "1")).getCode());
        assertEquals(0, call(cb -> lm.bindPhone(cb, "13700000000", sms("13700000000"))).getCode());
        assertEquals("13700000000", new JSONObject(call(cb -> lm.queryBindPhone(cb)).getData().toString()).getString("phone"));
        // the code is used up
        assertEquals(3, call(cb -> lm.bindPhone(cb, "13700000000", sms("13700000000"))).getCode());

        // change password: old one checked, the new one logs in
        assertEquals(3, call(cb -> lm.changePassword(cb, "wrong", "pw2")).getCode());
        assertEquals(1, call(cb -> lm.changePassword(cb, "pw1", "p w")).getCode());
        assertEquals(0, call(cb -> lm.changePassword(cb, "pw1", "pw2")).getCode());
        assertEquals(3, call(cb -> lm.login(cb, name, "pw1", "", "")).getCode());
        ResponseBean again = call(cb -> lm.login(cb, name, "pw2", "", ""));
        assertEquals(0, again.getCode());
        lm.saveAccount(again, "pw2", name);
        assertEquals(2, call(cb -> lm.login(cb, "nobody", "pw2", "", "")).getCode());
        assertEquals(1, call(cb -> lm.login(cb, "", "pw2", "", "")).getCode());

        // real name needs an 18-character id number
        assertEquals(1, call(cb -> lm.realName(cb, "张三", "123")).getCode());
        assertEquals(0, call(cb -> lm.realName(cb, "张三", "11010519491231002X")).getCode());
        assertEquals(0, new JSONArray(call(cb -> lm.getPayHistory(cb)).getData().toString()).length());
        assertEquals(0, call(cb -> lm.requestAccountsByEquip(cb)).getCode());
        PreferenceUtils.setDid(app, "other-device");
        assertEquals(1, call(cb -> lm.requestAccountsByEquip(cb)).getCode());
    }

    @Test
    public void saveKeepsTheSessionAndFailedOrCancelledRepliesAreHandled() throws Exception {
        ResponseBean bean = ResponseBean.parse("{\"code\":0,\"data\":{\"uid\":10086.0,\"token\":\"t\",\"idcard\":1,\"resource_id\":\"7\"}}");
        lm.saveAccount(bean, "pw", "acc");
        assertEquals("10086", com.dalvolin.pay2.SessionStore.getUid(app));
        assertEquals("acc", PreferenceUtils.getUserName(app));
        assertEquals("7", com.dalvolin.pay2.SessionStore.getResourceId(app));
        assertEquals("acc&#&pw&#&10086&#&t", PreferenceUtils.getLastUserLogin(app));
        // a server entry without password does not replace the saved one
        lm.addAccount(new AccountInfo("", "", "", "", "acc"));
        assertEquals("pw", lm.getAccountMap().get("acc").getPassword());
        lm.reset();
        assertTrue(lm.getAccountList().contains("acc"));

        // finishLogin hands the saved session to the game
        ArrayList<Integer> ids = new ArrayList<>();
        BaseAnchorImpl.loginCallback = info -> ids.add(info.getUserId());
        lm.finishLogin(app);
        assertEquals(10086, (int) ids.get(0));
        assertTrue(BaseAnchorImpl.isLogin);

        // not found, bad JSON and no server all answer -1
        System.setProperty("pay.base.url", server.url() + "/missing");
        ResponseBean failed = call(cb -> lm.register(cb));
        assertEquals(-1, failed.getCode());
        assertEquals("网络连接失败", failed.getMessage());
        System.setProperty("pay.base.url", server.url() + "/protocol");
        assertEquals(-1, call(cb -> lm.register(cb)).getCode());
        System.setProperty("pay.base.url", server.url());
        server.stop();
        assertEquals(-1, call(cb -> lm.register(cb)).getCode());
        server = StandInServer.start(0);
        System.setProperty("pay.base.url", server.url());

        // a request whose progress was cancelled gets no reply
        YpfUtils.actionCancelStack = new ArrayList<>();
        YpfUtils.actionCancelStack.add(NetAction.EVENT_GET_RANDOM_LOGIN);
        boolean[] got = {false};
        lm.register((a, b) -> got[0] = true);
        for (int i = 0; i < 50; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(10); }
        assertFalse(got[0]);
        assertTrue(YpfUtils.actionCancelStack.isEmpty());
        assertEquals(0, call(cb -> lm.register(cb)).getCode());
    }
}
