/*
 * Drives the account screens under Robolectric against a local server, with the account "anchor1"
 * already registered and logged in. setUp sends System.out into a buffer so the SMS codes the
 * server prints can be read back by smsCode. It also points the pay base URL at the server and has
 * the SDK's pay hook record "pay allowed" in calls. open builds an activity and makes it the
 * current screen, so v, type and next act on whichever activity was opened last. Replies arrive
 * asynchronously, so any check that depends on a server reply goes through waitFor.
 */
package com.ralvinex.ui;

import static host.Waits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.core.SdkManager;
import com.game.sdk.model.PayArgs;
import com.gamesdk.api.model.PhoneBindInfo;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.utils.AccountFileUtils;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** The account screens over a logged-in account on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private Application app;
    private StandInServer server;
    /**
     * A bare Activity that plays the game; SdkManager login, logout and pay calls use it as their
     * context.
     */
    private Activity game;
    /**
     * v, type and next look into this activity; it is reassigned by open, or by hand to game
     * before reading intents the game started.
     */
    private Activity screen;
    /**
     * The pay hook and login callbacks append here; tests compare it with exact lists, so both
     * order and count matter.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Collects everything printed during a test, including the server's SMS lines that smsCode
     * searches.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream realOut;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        realOut = System.out;
        // Autoflush makes each printed line reach console at once, without waiting for an explicit
        // flush.
        System.setOut(new PrintStream(console, true));
        // Port 0 lets the server pick a free port; url() then yields the address used as the pay
        // base URL.
        server = StandInServer.start(0);
        System.setProperty("pay.base.url", server.url());
        // The third argument runs when a payment may go ahead; it only records "pay allowed",
        // which the real-name test counts.
        SdkManager.initialize(app, new BaseAnchorImpl(), (c, a, cb) -> calls.add("pay allowed"));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // a registered, logged-in account "anchor1" / "pw1"
        LoginManager.getInstance().register((a, b) -> LoginManager.getInstance().saveAccount(b, "pw1", "anchor1"), "anchor1", "pw1");
        // register answers asynchronously; waiting for the stored user name ensures saveAccount
        // has run before any test body starts.
        waitFor(() -> "anchor1".equals(PreferenceUtils.getUserName(app)));
    }

    @After
    public void tearDown() {
        server.stop();
        System.setOut(realOut);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist before v is
     * called.
     */
    private <T extends Activity> T open(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        screen = a;
        return a;
    }

    private View v(String id) { return screen.findViewById(ResourceUtils.getResId(app, "id", id)); }

    private void type(String id, String text) { ((TextView) v(id)).setText(text); }

    /**
     * Each call consumes one started intent, and returns null when none is left.
     */
    private Intent next() { return shadowOf(screen).getNextStartedActivity(); }

    /**
     * Matches the first "SMS <phone> bind code <digits>" line for this phone; with output "SMS
     * 13800000002 bind code 4821" it returns "4821". If the same phone got two codes, the earlier
     * one is returned.
     */
    private String smsCode(String phone) {
        Pattern sms = Pattern.compile("SMS " + phone + " bind code (\\d+)");
        waitFor(() -> sms.matcher(console.toString()).find());
        Matcher m = sms.matcher(console.toString());
        m.find();
        return m.group(1);
    }

    private int login(String pwd) {
        // -2 marks "no reply yet"; waitFor loops until the callback overwrites it, and a
        // successful login gives 0.
        int[] code = {-2};
        LoginManager.getInstance().login((a, b) -> code[0] = b.getCode(), "anchor1", pwd, "", "");
        waitFor(() -> code[0] != -2);
        return code[0];
    }

    @Test
    public void userCentreOpensTheDetailScreensAndChangesThePassword() {
        PreferenceUtils.setPhone(app, "13800000001");
        open(UserCenterActivity.class, new Intent(app, UserCenterActivity.class));
        assertEquals("anchor1", ((TextView) v("user_center_account_tv")).getText().toString());
        // Row order fixes the expected fragment types: modify pwd 3, security 4, bind phone 5, pay
        // history 6, checked as i + 3 below.
        String[] rows = {"user_center_modify_pwd_ll", "user_center_security_ll", "user_center_bind_phone_ll", "user_center_pay_history_ll"};
        List<Intent> details = new ArrayList<>();
        for (String row : rows) {
            v(row).performClick();
            details.add(next());
        }
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 3, details.get(i).getIntExtra("account fragment type", 0));
            assertEquals(UserCenterActivity.class.hashCode(), details.get(i).getIntExtra("hash_code", 0));
        }
        // The security row carries the phone in "data"; the bind-phone row carries the current
        // password under "pwd".
        assertEquals("13800000001", details.get(1).getStringExtra("data"));
        assertEquals("pw1", details.get(2).getStringExtra("pwd"));

        // account security inside the detail screen
        open(AccountDetailActivity.class, details.get(1));
        // The detail screen hides the security screen's own title bar, so only one header shows.
        assertEquals("one header", View.GONE, v("account_security_title_rl").getVisibility());
        v("bind_phone_ll").performClick();
        assertEquals("13800000001", next().getStringExtra("phone"));
        v("real_name_ll").performClick();
        assertEquals(RealNameActivity.class.getName(), next().getComponent().getClassName());

        // pay history: this account has no orders
        open(AccountDetailActivity.class, details.get(3));
        // The history comes from the server, so the empty label only appears once the reply is
        // handled.
        waitFor(() -> v("pay_history_empty_tv").getVisibility() == View.VISIBLE);
        assertEquals("暂无充值记录", ((TextView) v("pay_history_empty_tv")).getText().toString());

        // bind phone there: the password is saved under the phone too, for phone login
        open(AccountDetailActivity.class, details.get(2));
        type("xy_activity_bind_phone_et", "13800000002");
        v("xy_activity_bind_phone_getcode").performClick();
        type("xy_activity_bind_phone_code_et", smsCode("13800000002"));
        v("xy_activity_bind_phone_btn").performClick();
        waitFor(screen::isFinishing);
        // getAccounts answers through a callback that may run on another thread, hence the
        // concurrent list and the wait.
        List<String> saved = new CopyOnWriteArrayList<>();
        AccountFileUtils.getAccounts(list -> list.forEach(a -> saved.add(a.getAccount() + "/" + a.getPassword())));
        waitFor(() -> saved.contains("13800000002/pw1"));

        // change password: a wrong old one is refused, the right one saves the new password
        open(AccountDetailActivity.class, details.get(0));
        type("change_pwd_old_et", "nope");
        type("change_pwd_new_et", "pw2");
        v("change_pwd_submit_btn").performClick();
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type("change_pwd_old_et", "pw1");
        v("change_pwd_submit_btn").performClick();
        waitFor(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The last login is stored as "account&#&password", so index 1 holds the password.
        assertEquals("pw2", PreferenceUtils.getLastUserLogin(app).split("&#&")[1]);
        assertEquals(0, login("pw2"));
    }

    @Test
    public void bindPhoneSendsACodeBindsAndTheNextLoginLearnsThePhone() {
        AccountSecurityActivity security = open(AccountSecurityActivity.class, new Intent(app, AccountSecurityActivity.class));
        v("bind_phone_ll").performClick();
        BindPhoneActivity bind = open(BindPhoneActivity.class, next());
        assertEquals(View.VISIBLE, v("xy_activity_unbind_phone").getVisibility());
        type("xy_activity_bind_phone_et", "13812345678");
        v("xy_activity_bind_phone_getcode").performClick();
        // The get-code button is disabled once the code is requested; one second later its label
        // is a countdown ending in "s".
        waitFor(() -> !bind.getCodeView.isEnabled());
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(bind.getCodeView.getText().toString().endsWith("s"));
        type("xy_activity_bind_phone_code_et", smsCode("13812345678"));
        v("xy_activity_bind_phone_btn").performClick();
        waitFor(bind::isFinishing);
        assertEquals("13812345678", PreferenceUtils.getPhone(app));

        // the bound view masks the number; back to game closes the account screens
        open(BindPhoneActivity.class, new Intent(app, BindPhoneActivity.class).putExtra("phone", "13812345678"));
        // Only the first three and last four digits stay visible.
        assertEquals("138****5678", ((TextView) v("xy_activity_bind_phone_phone")).getText().toString());
        assertEquals("anchor1", ((TextView) v("xy_activity_bind_phone_account")).getText().toString());
        v("go_game").performClick();
        assertTrue(security.isFinishing());
        assertTrue(screen.isFinishing());

        // after a login the bound phone is asked for and handed to the game
        List<PhoneBindInfo> bound = new ArrayList<>();
        // The callback is static, so it is set back to null at the end to keep it out of later
        // tests.
        BaseAnchorImpl.bindPhoneCallback = bound::add;
        // Clearing the phone means the number found after login must come from the login reply.
        PreferenceUtils.setPhone(app, "");
        SdkManager.logout(game, i -> { });
        SdkManager.login(game, i -> calls.add("login " + i.getResultCode()));
        LoginManager.getInstance().finishLogin(app);
        waitFor(() -> !bound.isEmpty());
        // Only the login callback ran, with 1001, and the pay hook never ran.
        assertEquals(List.of("login 1001"), calls);
        assertTrue(bound.get(0).isBound());
        assertEquals("13812345678", PreferenceUtils.getPhone(app));
        BaseAnchorImpl.bindPhoneCallback = null;
    }

    @Test
    public void realNameAtPayCancelsOrVerifiesThenPays() {
        // With id card 0 the account counts as unverified, so pay opens RealNameActivity instead
        // of calling the pay hook.
        PreferenceUtils.setIdCard(app, 0);
        PayArgs args = new PayArgs();
        SdkManager.pay(game, args, info -> { });
        // next() must read the intent that pay started from the game, not from the last opened
        // screen.
        screen = game;
        RealNameActivity realName = open(RealNameActivity.class, next());
        realName.onBackPressed();
        assertTrue(realName.isFinishing());
        assertTrue(calls.isEmpty());
        // Backing out leaves the pay hook uncalled and clears the real-name callback.
        assertNull(BaseAnchorImpl.realNameCallback);

        screen = game;
        SdkManager.pay(game, args, info -> { });
        realName = open(RealNameActivity.class, next());
        type("real_name_name_et", "张三");
        // A five-character id is refused with a toast; the 18-character one below is accepted and
        // releases the pending payment.
        type("real_name_idcard_et", "12345");
        v("real_name_submit_btn").performClick();
        waitFor(() -> "姓名或身份证号不正确".equals(ShadowToast.getTextOfLatestToast()));
        type("real_name_idcard_et", "11010119900101123X");
        v("real_name_submit_btn").performClick();
        waitFor(realName::isFinishing);
        assertEquals(List.of("pay allowed"), calls);
        // verified: the next payment goes straight on
        SdkManager.pay(game, args, info -> { });
        // Once verified, pay calls the hook directly, with no screen in between.
        assertEquals(List.of("pay allowed", "pay allowed"), calls);
    }
}
