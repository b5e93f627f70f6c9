/*
 * Drives MainActivity through H2EngineSDK.HandleUnityMessage under Robolectric and checks what
 * each message code produces: replies, started activities, dialogs, preferences and files. Replies
 * to Unity are read back from standard output, which setUp redirects into a buffer, as lines
 * carrying the A2U HandleAndroidMessage prefix. Each test calls start to build the activity, then
 * send for each message, which idles the main looper. sent and nextStarted poll for up to 3 s,
 * idling the looper between tries. setUp clears the KYPlatformUtil singleton and the login flag
 * and points pay.base.url at a new StandInServer, so no state carries between tests.
 */
package com.miletra.univeralsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalvolin.ui.PayCenterActivity;
import com.game.sdk.core.CrashReporter;
import com.game.sdk.core.SdkManager;
import com.game.sdk.model.PayArgs;
import com.ralvinex.bean.ResponseBean;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.ui.LoginActivity;
import com.ralvinex.utils.BaseAnchorImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    /**
     * Collects everything printed while a test runs; sent parses the Unity replies out of it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private StandInServer server;
    private Application app;
    private ActivityController<MainActivity> ctl;

    @Before
    public void setUp() throws Exception {
        // Clears the static s_Instance through reflection so each test gets a new KYPlatformUtil
        // rather than one left over from an earlier test.
        Field f = KYPlatformUtil.class.getDeclaredField("s_Instance");
        f.setAccessible(true);
        f.set(null, null);
        BaseAnchorImpl.isLogin = false;
        server = StandInServer.start(0);
        // Network calls made during the test go to this test's server; the server is stopped again
        // in tearDown.
        System.setProperty("pay.base.url", server.url());
        stdout = System.out;
        // Autoflush is on, so every println reaches the buffer at once and sent can see it without
        // waiting for a flush.
        System.setOut(new PrintStream(out, true));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        server.stop();
    }

    private MainActivity start(boolean granted) {
        // With false, no storage permission is granted, which makes resume show the permission
        // dialog (see resumeWithoutStoragePermissionAsksForSettingsOrQuits).
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        // Drops the activity starts and output from setup, so nextStarted and sent only see what
        // the test's own messages cause.
        shadowOf(app).clearNextStartedActivities();
        out.reset();
        return ctl.get();
    }

    private void send(String json) {
        H2EngineSDK.HandleUnityMessage(json);
        // Runs whatever the handler posted to the main thread before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Messages sent to Unity so far (waits up to 3 s for at least min of them). */
    private List<JSONObject> sent(int min) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        // 150 tries with 20 ms pauses bound the wait to about 3 s. The list is rebuilt from the
        // whole buffer on each try, so it holds every reply since start, not only new ones. With
        // min 0 the loop stops after the first pass, which makes sent(0) a snapshot.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.clear();
            for (String line : out.toString("UTF-8").split("\n")) {
                // 37 is the prefix length: "A2U " 4, "H2EngineSDK" 11, "." 1,
                // "HandleAndroidMessage" 20, space 1.
                if (line.startsWith("A2U H2EngineSDK.HandleAndroidMessage ")) list.add(new JSONObject(line.substring(37)));
            }
            if (list.size() >= min) break;
            Thread.sleep(20);
        }
        return list;
    }

    private Intent nextStarted() throws Exception {
        // Same 3 s bound as sent; returns null if nothing was started, so callers fail with a
        // NullPointerException on the next line.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    private SharedPreferences prefs() {
        // The preference file where the role and account-switch messages below store role_id, sid
        // and has_change_account.
        return app.getSharedPreferences("com.xylogin.token", Context.MODE_PRIVATE);
    }

    @Test
    public void initSendsStoragePathDeviceInfoClientIdAndChannel() throws Exception {
        start(true);
        send("{\"code\":9,\"appID\":\"323\",\"gameID\":\"1\"}");
        // Message code 9 yields four replies in a fixed order: code 5, then code 3 with unique_id
        // and memoryTotal, then code 4 with clientID, then the channel reply.
        List<JSONObject> m = sent(4);
        assertEquals(4, m.size());
        assertEquals(5, m.get(0).getInt("code"));
        assertEquals(3, m.get(1).getInt("code"));
        assertFalse(m.get(1).getString("unique_id").isEmpty());
        assertTrue(m.get(1).getInt("memoryTotal") >= 1024);
        assertEquals("{\"code\":4,\"clientID\":\"0\"}", m.get(2).toString());
        assertEquals("ky", m.get(3).getString("channelPlatform"));
        // The appID passed in code 9 comes back unchanged as kyAppID.
        assertEquals("323", m.get(3).getString("kyAppID"));
    }

    @Test
    public void batteryListenSendsLevelAndStatusChangesUntilStopped() throws Exception {
        start(true);
        // The battery intent is sticky, so the receiver registered by code 1 gets level 80 and
        // status 2 at once, without a new broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("status", 2));
        send("{\"code\":1}");
        assertEquals("[{\"code\":1,\"level\":80}, {\"code\":2,\"status\":2}]", sent(2).toString());
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("status", 5));
        // The fourth reply is the status change: the broadcast's status 5 reaches Unity as 3.
        assertEquals("{\"code\":2,\"status\":3}", sent(4).get(3).toString());
        send("{\"code\":2}");
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("status", 3));
        // After code 2 the broadcast adds nothing, so the count stays at the 4 replies from
        // before.
        assertEquals(4, sent(5).size());
    }

    @Test
    public void storagePathAssetCopiesClipboardWebViewAndInstall() throws Exception {
        MainActivity act = start(true);
        send("{\"code\":11}");
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), sent(1).get(0).getString("path"));

        // Code 12 copies the named asset into the app's external files directory.
        File target = new File(act.getExternalFilesDir(null), "config.txt");
        send("{\"code\":12,\"fileName\":\"config.txt\"}");
        String asset = new String(Files.readAllBytes(target.toPath()), "UTF-8");
        assertTrue(asset.contains("version="));
        assertTrue(target.delete());
        // Code 0 writes config.txt again after it was deleted, but the check below shows it
        // creates no images directory.
        send("{\"code\":0}");
        assertTrue(target.exists());
        assertFalse(new File(act.getExternalFilesDir(null), "images").exists());

        send("{\"code\":7,\"content\":\"player-42\"}");
        ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player-42", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("playerId", cm.getPrimaryClip().getDescription().getLabel().toString());

        // Code 8 opens a dialog whose content view holds a WebView loading the given URL; a back
        // press closes it.
        send("{\"code\":8,\"url\":\"http://localhost/notice\"}");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        WebView web = (WebView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost/notice", shadowOf(web).getLastLoadedUrl());
        d.onBackPressed();
        assertFalse(d.isShowing());

        File apk = new File(act.getExternalFilesDir(null), "update.apk");
        assertTrue(apk.createNewFile());
        send("{\"code\":10,\"path\":\"" + apk.getPath() + "\"}");
        Intent i = nextStarted();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("file://" + apk.getPath(), i.getDataString());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // Only the code 11 path reply is in the buffer, so codes 12, 0, 7, 8 and 10 send nothing
        // back to Unity.
        assertEquals(1, sent(0).size());
    }

    @Test
    public void restartRelaunchesTheAppAndFinishes() throws Exception {
        MainActivity act = start(true);
        send("{\"code\":6}");
        assertTrue(act.isFinishing());
        Intent i = nextStarted();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // The relaunch targets MainActivity with FLAG_ACTIVITY_CLEAR_TOP set, and the current
        // instance finishes first.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void platformInitRunsOnceAndRoleAndDownloadEventsReachTheSdk() throws Exception {
        start(true);
        // The activity's own startup has already enabled crash reporting before any message is
        // sent.
        assertTrue(CrashReporter.enabled);
        Object payExecutor = SdkManager.payExecutor;
        send("{\"code\":100}");
        // The executor is the same object after code 100, so a second platform init does not
        // rebuild SdkManager.
        assertSame(payExecutor, SdkManager.payExecutor);
        send("{\"code\":106,\"roleID\":\"r1\",\"sid\":\"s1\",\"roleName\":\" Hero One \"}");
        // Code 106 stores the role id and server id in the token preferences; code 107 below
        // overwrites both.
        assertEquals("r1", prefs().getString("role_id", ""));
        assertEquals("s1", prefs().getString("sid", ""));
        send("{\"code\":107,\"roleID\":\"r2\",\"roleName\":\"Hero\",\"level\":\"3\",\"sid\":\"s2\",\"job\":\"1\"}");
        assertEquals("r2", prefs().getString("role_id", ""));
        assertEquals("s2", prefs().getString("sid", ""));
        // download (reported to the server), push, register/login events, unknown and malformed messages: nothing back
        for (String m : new String[] {"{\"code\":110}", "{\"code\":111}", "{\"code\":500}", "{\"code\":600}",
                "{\"code\":200,\"id\":1,\"title\":\"t\",\"content\":\"c\",\"fireTime\":1}", "{\"code\":201,\"id\":1}",
                "{\"code\":999}", "{\"code\":7}", "not json"}) {
            send(m);
        }
        // None of the messages in the loop, including code 7 without content and the non-JSON
        // text, produced a reply.
        assertEquals(0, sent(0).size());
        // Waits up to 3 s for the hotEnd log line that codes 110 and 111 lead to.
        for (int i = 0; i < 150 && !out.toString("UTF-8").contains(" hotEnd hot"); i++) Thread.sleep(20);
        assertTrue(out.toString("UTF-8").contains(" hotStart hot"));
        assertTrue(out.toString("UTF-8").contains(" hotEnd hot"));
        // The malformed messages did not end the activity.
        assertFalse(ctl.get().isFinishing());
    }

    @Test
    public void loginOpensTheLoginScreenAndReportsCancelOrSuccess() throws Exception {
        start(true);
        send("{\"code\":101}");
        Intent i = nextStarted();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, i).setup().get().onBackPressed();
        // Backing out of the login screen sends code 13 as the only reply.
        assertEquals("[{\"code\":13}]", sent(1).toString());

        LoginManager.getInstance().saveAccount(ResponseBean.parse("{\"data\":{\"uid\":\"u7\",\"token\":\"t7\"}}"), "pw", "acc");
        LoginManager.getInstance().finishLogin(app);
        // The second reply carries the login result. Both account and account_id come from the uid
        // u7, not from the account name "acc", and appId is "323".
        JSONObject info = sent(2).get(1).getJSONObject("info");
        assertEquals("u7", info.getString("account"));
        assertEquals("u7", info.getString("account_id"));
        assertEquals("t7", info.getString("token"));
        assertEquals("323", info.getString("appId"));
    }

    @Test
    public void switchAccountReopensLoginAndReportsTheFinishedLogin() throws Exception {
        start(true);
        // each finish ends the login open before it (the resume's, then the switch's): Unity gets 12
        for (String code : new String[] {"102", "103"}) {
            LoginManager.getInstance().finishLogin(app);
            send("{\"code\":" + code + "}");
            // Each switch code clears the login flag that finishLogin set and records
            // has_change_account "Y" before opening the login screen.
            assertFalse(BaseAnchorImpl.isLogin);
            assertEquals("Y", prefs().getString("has_change_account", ""));
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        // Two rounds give two code 12 replies.
        assertEquals(2, countCode(sent(2), 12));
    }

    @Test
    public void payOpensThePayCentreAndFocusReturnSendsTwentyOnce() throws Exception {
        start(true);
        LoginManager.getInstance().saveAccount(ResponseBean.parse("{\"data\":{\"uid\":\"u7\",\"token\":\"t7\",\"resource_id\":\"5\",\"idcard\":1}}"), "pw", "acc");
        LoginManager.getInstance().finishLogin(app);
        String pay = "{\"code\":104,\"cpInfo\":\"cp1\",\"title\":\"gem60\",\"mount\":\"6\",\"roleID\":\"r1\","
                + "\"roleName\":\"Hero\",\"orderId\":\"o1\",\"sid\":\"s1\",\"notifyurl\":\"n\"}";
        send(pay);
        Intent i = nextStarted();
        assertEquals(PayCenterActivity.class.getName(), i.getComponent().getClassName());
        // PayArgs arrives under the "pay.arg" extra. orderId maps to orderNum, title to buyId,
        // roleID to passportId, roleName to userName, sid to serverId and notifyurl to
        // callBackUrl.
        PayArgs a = (PayArgs) i.getSerializableExtra("pay.arg");
        assertEquals("o1 gem60 r1 Hero s1 n", a.orderNum + " " + a.buyId + " " + a.passportId + " " + a.userName
                + " " + a.serverId + " " + a.callBackUrl);
        assertTrue(a.extra.contains("|cp1|o1|"));
        // A pause with focus loss, then a resume with focus gained twice, yields exactly one code
        // 20.
        ctl.pause().windowFocusChanged(false).resume().windowFocusChanged(true).windowFocusChanged(true);
        assertEquals(1, countCode(sent(1), 20));

        send(pay);
        send("{\"code\":105,\"orderID\":\"o1\",\"payType\":\"alipay\",\"moneyType\":\"CNY\",\"money\":6}");
        ctl.windowFocusChanged(true);
        // The total stays at one. The second pay, followed by code 105 and a focus gain without a
        // pause, adds no code 20.
        assertEquals(1, countCode(sent(1), 20));
    }

    private static int countCode(List<JSONObject> msgs, int code) {
        int n = 0;
        // optInt gives 0 for a message without a code, so such messages count only when code is 0.
        for (JSONObject m : msgs) if (m.optInt("code") == code) n++;
        return n;
    }

    @Test
    public void resumeWithoutStoragePermissionAsksForSettingsOrQuits() throws Exception {
        MainActivity act = start(false);
        // Without storage permission, resume shows this dialog straight away.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent i = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        // The positive button opens this app's details screen in system settings and leaves the
        // activity open.
        assertEquals("package:" + app.getPackageName(), i.getDataString());
        assertFalse(act.isFinishing());
        // Resuming again shows the dialog again; its negative button finishes the activity once
        // the looper runs.
        ctl.pause().resume();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void backLogsOutAndFinishes() throws Exception {
        MainActivity act = start(true);
        LoginManager.getInstance().finishLogin(app);
        // Both key events are sent, down and then up; afterwards the user is logged out and the
        // activity is finishing.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(BaseAnchorImpl.isLogin);
        assertTrue(act.isFinishing());
    }
}
