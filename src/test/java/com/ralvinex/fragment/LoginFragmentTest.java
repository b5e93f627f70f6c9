/*
 * Walks the login UI end to end: SdkManager.login or changeAccount starts LoginActivity, the test
 * builds it from the game activity's next started intent, finds views by resource name and clicks
 * through them. Every request goes to a StandInServer on a pay.base.url set per test. The server's
 * printed output is copied into console, where smsCode reads the verification codes. Result codes
 * the game receives collect in codes, and waitLogin waits for the bound-phone query that follows a
 * login. setUp logs out, deletes the saved accounts file and clears the account map, so every test
 * starts as a fresh device.
 */
package com.ralvinex.fragment;

import static host.Waits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalvolin.pay2.SessionStore;
import com.game.sdk.core.SdkManager;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.ui.LoginActivity;
import com.ralvinex.ui.ProtocolActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** The login screens as the game opens them: SdkManager.login -> LoginActivity -> LoginFragment. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    /**
     * The application context that preferences, the session store and resource lookups use.
     */
    private Application app;
    private StandInServer server;
    /**
     * A plain activity standing for the game; the SDK starts LoginActivity from it.
     */
    private Activity game;
    /**
     * The LoginActivity currently under test; open and switchAccount replace it.
     */
    private Activity screen;
    /**
     * Each result code the game's login callback received, in order.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream realOut;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        realOut = System.out;
        // Tees standard output: each write goes to console for smsCode and also to the real
        // output.
        System.setOut(new PrintStream(console, true) {
            @Override public void write(byte[] b, int o, int l) { super.write(b, o, l); realOut.write(b, o, l); }
        });
        server = StandInServer.start(0);
        System.setProperty("pay.base.url", server.url());
        // The third argument is an empty callback, so no call through it has any effect in these
        // tests.
        SdkManager.initialize(app, new BaseAnchorImpl(), (c, a, cb) -> { });
        SdkManager.logout(app, i -> { });
        // Deleting the saved accounts file and clearing the in-memory map together leave no
        // account from an earlier test.
        new File(app.getFilesDir(), "xy_accounts").delete();
        LoginManager.getInstance().getAccountMap().clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.setOut(realOut);
    }

    private void open() {
        SdkManager.login(game, info -> codes.add(info.getResultCode()));
        // The intent the game just started is used to build the login screen, as the system would.
        screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** The game switches account: the screen opens without auto-login. */
    private void switchAccount() {
        SdkManager.changeAccount(game, info -> codes.add(info.getResultCode()));
        screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** From the first screen to the login-type screen. */
    private void toType() {
        waitFor(() -> v("other_login_way_tv") != null || v("mg_login_ll") != null);
        // Some first screens already show the login types; only when the other-way link is present
        // is a click needed.
        if (v("other_login_way_tv") != null) click("other_login_way_tv");
    }

    private View v(String id) {
        // Looks the id up by name at run time; it returns null when the current screen lacks that
        // view.
        return screen.findViewById(ResourceUtils.getResId(app, "id", id));
    }

    private void waitView(String id) { waitFor(() -> v(id) != null); }

    private void click(String id) { v(id).performClick(); }

    private void type(String id, String text) { ((TextView) v(id)).setText(text); }

    private void waitToast(String text) { waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())); }

    /** The login ends in 1001 and the provider's bound-phone query, whose reply reaches the game. */
    private void waitLogin() {
        boolean[] asked = {false};
        // Replaces any earlier callback, so only a query raised after this call counts.
        BaseAnchorImpl.bindPhoneCallback = info -> asked[0] = true;
        waitFor(() -> asked[0]);
        // A finished login also closes the screen.
        assertTrue(screen.isFinishing());
        assertEquals(1001, (int) codes.get(codes.size() - 1));
    }

    private String smsCode(String phone) {
        // The last match wins, so after a resend the newest code is used. A line such as "SMS
        // 13800000001 any code 123456" gives "123456"; without a match the result is null.
        Matcher m = Pattern.compile("SMS " + phone + " \\w+ code (\\d+)").matcher(console.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    /** Fresh device -> quick login. */
    private String quickLogin() {
        open();
        waitView("quick_login_ll");
        assertEquals(View.VISIBLE, v("quick_login_ll").getVisibility());
        click("quick_login_ll");
        // The latest dialog must be the progress dialog shown while the request runs; it is
        // checked again after login.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue("progress while the request runs", progress != null && progress.isShowing());
        waitLogin();
        assertFalse(progress.isShowing());
        // The name saved for the quick-login account, used by later steps to find or compare it.
        return PreferenceUtils.getUserName(app);
    }

    @Test
    public void quickLoginOnAFreshDeviceLogsInAndSavesTheSession() {
        String name = quickLogin();
        assertEquals(List.of(1001), codes);
        assertTrue(BaseAnchorImpl.isLogin);
        assertFalse(SessionStore.getUid(app).isEmpty());
        // A resource id of "-1" would fail pay's 1012 check, so the quick login must store a real
        // one.
        assertNotEquals("pay's 1012 check", "-1", SessionStore.getResourceId(app));
        // The last-login record begins with the account name and the "&#&" separator.
        assertTrue(PreferenceUtils.getLastUserLogin(app).startsWith(name + "&#&"));
    }

    @Test
    public void storedTokenAutoLogsInUnlessSwitchingOrExpired() {
        String name = quickLogin();
        SdkManager.logout(app, i -> { });
        open();
        // No clicks: the stored token alone makes the second open log in and report 1001.
        waitFor(() -> codes.size() == 2);
        assertEquals(List.of(1001, 1001), codes);

        // switch account: no auto-login, the account screen with the last account
        SdkManager.changeAccount(game, info -> codes.add(info.getResultCode()));
        screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        waitView("login_holer_account_edit");
        // The account field is filled with the last account, and no new result code is reported.
        assertEquals(name, ((TextView) v("login_holer_account_edit")).getText().toString());
        assertEquals(2, codes.size());

        // an expired token shows the account screen as well
        SdkManager.logout(app, i -> { });
        // With this token the open shows the account screen instead of logging in.
        PreferenceUtils.setToken(app, "expired");
        open();
        waitView("login_holer_account_edit");
        assertEquals(2, codes.size());
    }

    @Test
    public void accountPickerListsSavedAccountsDeletesOneAndLogsInWithAnother() {
        String first = quickLogin();
        switchAccount();
        toType();
        click("mg_login_ll");
        click("register_tv");
        type("xy_reg_account_et", "player02");
        type("xy_reg_pwd_et", "pw2");
        click("reg_next_tv");
        waitView("regin_success_account_tv");
        click("reg_next_tv");
        waitLogin();
        // a new start: the saved file and the server's accounts for this device fill the list
        SdkManager.logout(app, i -> { });
        // Clearing the token and the map stops auto-login, so the list must be rebuilt from the
        // file and the server.
        PreferenceUtils.setToken(app, "");
        LoginManager.getInstance().getAccountMap().clear();
        open();
        waitView("login_holer_account_edit");
        AutoCompleteTextView edit = (AutoCompleteTextView) v("login_holer_account_edit");
        waitFor(() -> edit.getAdapter().getCount() == 2);
        ListAdapter adapter = edit.getAdapter();
        // The list order is not fixed, so the row for player02 is found by its text.
        int second = adapter.getItem(0).equals("player02") ? 0 : 1;
        View row = adapter.getView(second, null, (android.view.ViewGroup) edit.getParent());
        // The field shows the account about to be deleted, which is why it is empty after the
        // delete.
        edit.setText("player02");
        row.findViewById(ResourceUtils.getResId(app, "id", "item_account_delete_iv")).performClick();
        assertEquals(List.of(first), LoginManager.getInstance().getAccountList());
        assertEquals("", edit.getText().toString());
        // Picking row 0, now the only account left, fills the field with the first account.
        edit.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(first, edit.getText().toString());
        click("login_holder_login_btn");
        waitLogin();
        assertEquals(first, PreferenceUtils.getUserName(app));
    }

    private void toAccountLogin() {
        toType();
        click("mg_login_ll");
        // The forgot-password link appears only on the account-password screen, so it marks that
        // screen as open.
        waitView("find_pwd_tv");
    }

    @Test
    public void accountPasswordLoginChecksFieldsAndPassword() {
        String name = quickLogin();
        // The last-login record has the form name&#&password&#&uid&#&token, so field 1 is the
        // password.
        String pwd = PreferenceUtils.getLastUserLogin(app).split("&#&")[1];
        switchAccount();
        toAccountLogin();
        assertEquals(name, ((TextView) v("xy_reg_account_et")).getText().toString());
        type("xy_reg_account_et", "");
        type("xy_reg_pwd_et", "");
        click("reg_next_tv");
        // An empty account is checked first, before the password.
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type("xy_reg_account_et", name);
        click("reg_next_tv");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type("xy_reg_pwd_et", pwd + "x");
        // The toggle shows the password as plain text; the second click hides it again.
        click("hide_show_pwd_iv");
        assertFalse(((TextView) v("xy_reg_pwd_et")).getTransformationMethod() instanceof PasswordTransformationMethod);
        // Showing the password must keep the input class TYPE_CLASS_TEXT.
        assertEquals("a text field still", InputType.TYPE_CLASS_TEXT, ((TextView) v("xy_reg_pwd_et")).getInputType() & InputType.TYPE_MASK_CLASS);
        click("hide_show_pwd_iv");
        assertTrue(((TextView) v("xy_reg_pwd_et")).getTransformationMethod() instanceof PasswordTransformationMethod);
        click("reg_next_tv");
        waitToast("账号或密码错误");
        // The rejected password adds no result code; only the first quick login's 1001 is there.
        assertEquals(1, codes.size());
        type("xy_reg_pwd_et", pwd);
        click("reg_next_tv");
        waitLogin();
        assertEquals(List.of(1001, 1001), codes);
    }

    @Test
    public void registerShowsTheNewAccountThenEntersTheGame() {
        open();
        toAccountLogin();
        click("register_tv");
        waitView("xy_reg_pwd_et");
        type("xy_reg_account_et", "player01");
        type("xy_reg_pwd_et", "a b");
        click("reg_next_tv");
        // A space makes "a b" fail the digits-or-letters rule before any request is sent.
        assertEquals("密码不符合要求 请输入数字或字母", ShadowToast.getTextOfLatestToast());
        type("xy_reg_pwd_et", "");
        click("reg_next_tv");
        // With an empty password the empty-field toast appears instead of the rule toast.
        assertEquals("账号或密码为空", ShadowToast.getTextOfLatestToast());
        type("xy_reg_pwd_et", "secret1");
        click("reg_next_tv");
        waitView("regin_success_account_tv");
        assertEquals("player01", ((TextView) v("regin_success_account_tv")).getText().toString());
        assertEquals("secret1", ((TextView) v("regin_success_pwd_tv")).getText().toString());
        // The success screen shows the new account and password but reports nothing to the game
        // until the next click.
        assertTrue(codes.isEmpty());
        click("reg_next_tv");
        waitLogin();
        assertEquals("player01", PreferenceUtils.getUserName(app));

        // the name is taken now
        switchAccount();
        toAccountLogin();
        click("register_tv");
        type("xy_reg_account_et", "player01");
        type("xy_reg_pwd_et", "other");
        click("reg_next_tv");
        // The same name, registered a second time, is refused by the server.
        waitToast("账号已存在");
    }

    private void phoneLogin(String phone) {
        toType();
        click("mobile_login_ll");
        type("xy_reg_mobile_et", phone);
        click("reg_mobile_code_tv");
        // The code button turns disabled once the code request is accepted, which is when the SMS
        // line appears.
        waitFor(() -> !v("reg_mobile_code_tv").isEnabled());
        type("xy_reg_code_et", smsCode(phone));
        click("reg_next_tv");
        waitLogin();
    }

    @Test
    public void phoneLoginNeedsAValidCodeAndTheAgreement() {
        open();
        waitView("mobile_login_ll");
        click("mobile_login_ll");
        type("xy_reg_mobile_et", "12345");
        click("reg_mobile_code_tv");
        // "12345" is rejected locally, with no request sent.
        assertEquals("手机号码为空或者格式不正确", ShadowToast.getTextOfLatestToast());
        type("xy_reg_mobile_et", "13800000001");
        click("reg_mobile_code_tv");
        waitFor(() -> !v("reg_mobile_code_tv").isEnabled());
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // One second into the countdown the button shows a value from 50 to 59 followed by "s".
        assertTrue(((TextView) v("reg_mobile_code_tv")).getText().toString().matches("5\\ds"));
        click("onekeyregin_holder_xieyi_tv");
        assertEquals(ProtocolActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // This click unchecks the agreement, so the next submit is refused; the second click
        // checks it again.
        click("onekeyregin_holder_check_xieyi_iv");
        click("reg_next_tv");
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast());
        click("onekeyregin_holder_check_xieyi_iv");
        // Picks a code that surely differs from the one sent: "000000", or "111111" when the real
        // code is "000000".
        type("xy_reg_code_et", "000000".equals(smsCode("13800000001")) ? "111111" : "000000");
        click("reg_next_tv");
        waitToast("验证码错误");
        type("xy_reg_code_et", smsCode("13800000001"));
        click("reg_next_tv");
        waitLogin();
        String pwd = PreferenceUtils.getLastUserLogin(app).split("&#&")[1];
        assertEquals("13800000001", PreferenceUtils.getUserName(app));

        // the next phone login finds the saved password for the account
        switchAccount();
        phoneLogin("13800000001");
        // A repeated phone login keeps the password saved by the first one.
        assertEquals(pwd, PreferenceUtils.getLastUserLogin(app).split("&#&")[1]);
    }

    @Test
    public void findPasswordResetsItAndLogsIn() {
        open();
        phoneLogin("13800000002");
        switchAccount();
        toAccountLogin();
        click("find_pwd_tv");
        waitView("reg_mobile_code_tv");
        type("xy_reg_mobile_et", "13900000000");
        click("reg_mobile_code_tv");
        // A phone with no bound account is refused before any code is sent.
        waitToast("该手机号未绑定账号");
        type("xy_reg_mobile_et", "13800000002");
        click("reg_mobile_code_tv");
        waitFor(() -> !v("reg_mobile_code_tv").isEnabled());
        type("xy_reg_code_et", smsCode("13800000002"));
        click("reg_next_tv");
        waitView("find_pwd_account_tv");
        assertEquals("13800000002", ((TextView) v("find_pwd_account_tv")).getText().toString());
        // On this screen the account field holds the new password.
        type("xy_reg_account_et", "newpass9");
        click("reg_next_tv");
        waitLogin();
        // The reset password replaces the one in the saved account map.
        assertEquals("newpass9", LoginManager.getInstance().getAccountMap().get("13800000002").getPassword());

        // the new password works on the account screen
        switchAccount();
        toAccountLogin();
        type("xy_reg_account_et", "13800000002");
        type("xy_reg_pwd_et", "newpass9");
        click("reg_next_tv");
        waitLogin();
    }

    @Test
    public void serverDownShowsNetworkErrorAndStaysOnTheScreen() {
        open();
        waitView("quick_login_ll");
        // Stopping the server before the click makes the request fail.
        server.stop();
        click("quick_login_ll");
        waitToast("网络连接失败");
        assertTrue(codes.isEmpty());
        assertFalse(screen.isFinishing());
        // The failure closes the progress dialog but leaves the screen open, with no code sent to
        // the game.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
