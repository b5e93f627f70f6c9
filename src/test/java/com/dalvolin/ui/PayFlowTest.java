package com.dalvolin.ui;

import static host.Waits.call;
import static host.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvolin.net.ApiEvent;
import com.dalvolin.net.JsonParser;
import com.dalvolin.net.RequestSender;
import com.dalvolin.pay2.LoadingManager;
import com.dalvolin.pay2.PaySdk;
import com.dalvolin.pay2.PaySdkTest;
import com.dalvolin.pay2.SessionStore;
import com.game.sdk.core.CrashReporter;
import com.game.sdk.core.SdkManager;
import com.game.sdk.model.PayArgs;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.ui.AccountDetailActivity;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.ResourceUtils;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The pay jobs from SdkManager, with the real login provider logged in through its own save. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    StandInServer s;
    Application app;
    Intent payIntent;
    /**
     * Stays -1 until the pay callback runs.
     */
    int startCode = -1;

    @Before
    public void payThroughSdkManager() throws Exception {
        app = RuntimeEnvironment.getApplication();
        s = StandInServer.start(0);
        System.setProperty("pay.base.url", s.url());
        // Static state outlives each test's application, so the current activity left by an
        // earlier test is cleared first.
        LoadingManager.currentActivity = null;
        SdkManager.initialize(app, new BaseAnchorImpl(), new PaySdk());
        LoginManager lm = LoginManager.getInstance();
        // Registers and saves, passes the real-name check, then logs in and saves again, so the
        // session holds a verified account before paying.
        lm.saveAccount(call(cb -> lm.register(cb, "payer", "pwd123")), "pwd123", "payer");
        call(cb -> lm.realName(cb, "张三", "11010119900101123X"));
        lm.saveAccount(call(cb -> lm.login(cb, "payer", "pwd123", "", "")), "pwd123", "payer");
        PayArgs args = PaySdkTest.args();
        // Takes uid from the session just saved, so the init request carries the logged-in user.
        args.uid = SessionStore.getUid(app);
        args.productName = "六十宝石";
        SdkManager.pay(app, args, info -> startCode = info.getResultCode());
        // The pay activity starts asynchronously, so the test polls for the started intent and
        // keeps it for open.
        waitFor(() -> (payIntent = shadowOf(app).getNextStartedActivity()) != null);
    }

    @After
    public void stop() {
        s.stop();
    }

    /**
     * bean is name/value pairs; for example open(null, "weixin_type", 2) copies the stored bean
     * map and sets weixin_type to 2. args, when given, replaces pay.arg.
     */
    PayCenterActivity open(PayArgs args, Object... bean) {
        Intent i = new Intent(payIntent);
        // The map is copied so overrides never leak into payIntent and later open calls.
        HashMap<String, Integer> b = new HashMap<>((HashMap<String, Integer>) payIntent.getSerializableExtra("bean"));
        // Steps by two over the pairs; an odd count would throw ArrayIndexOutOfBoundsException.
        for (int k = 0; k < bean.length; k += 2) b.put((String) bean[k], (Integer) bean[k + 1]);
        i.putExtra("bean", b);
        if (args != null) i.putExtra("pay.arg", args);
        return Robolectric.buildActivity(PayCenterActivity.class, i).setup().get();
    }

    View view(PayCenterActivity a, String id) {
        return a.findViewById(ResourceUtils.getResId(a, "id", id));
    }

    /** Picks a channel and presses pay. */
    PayCenterActivity pay(PayCenterActivity a, String channel) {
        view(a, channel).performClick();
        view(a, "payButton").performClick();
        // Runs the work the clicks posted to the main looper before the caller checks results.
        ShadowLooper.idleMainLooper();
        return a;
    }

    int checkMark(PayCenterActivity a, String id) {
        // Gives the resource id the check image's drawable was made from, so it can be compared
        // with selection_checked.
        return shadowOf(((ImageView) view(a, id)).getDrawable()).getCreatedFromResId();
    }

    List<String> steps() {
        List<String> r = new ArrayList<>();
        // Collects the step of each /pay/report request in arrival order.
        for (Map<String, String> p : s.payRequests("/pay/report")) r.add(p.get("step"));
        return r;
    }

    @Test
    public void payStartOpensPayCentreWithServerChannels() {
        // 0 means SdkManager accepted the order and started the pay screen.
        assertEquals(0, startCode);
        Map<String, String> init = s.payRequests("/pay/init").get(0);
        assertEquals(SessionStore.getUid(app), init.get("uid"));
        assertEquals("6", init.get("pay_rmb"));
        // The resource id comes from the session left by login; the order args carry none.
        assertEquals("323", init.get("resource_id"));
        assertEquals("六十宝石", init.get("product_name"));
        assertEquals(PayCenterActivity.class.getName(), payIntent.getComponent().getClassName());
        // The server's action map gives the web path for each channel.
        assertEquals("/pay/web/qq", ((HashMap<?, ?>) payIntent.getSerializableExtra("action")).get("qq_action"));
        assertEquals(s.url(), payIntent.getStringExtra("PAY_URL"));
        // A bean value of 1 for weixin switches that channel off and hides its row.
        PayCenterActivity a = open(null, "weixin", 1);
        assertEquals(View.GONE, view(a, "wechatContainer").getVisibility());
        assertEquals(View.VISIBLE, view(a, "alipayContainer").getVisibility());
    }

    @Test
    public void payCentreShowsAmountSwitchesChecksAndCloses() {
        PayCenterActivity a = open(null);
        assertEquals("￥ 6元", ((TextView) view(a, "recharge_money")).getText().toString());
        int on = ResourceUtils.getResId(a, "drawable", "selection_checked");
        view(a, "alipayContainer").performClick();
        assertEquals(on, checkMark(a, "alipayCheck"));
        assertTrue(on != checkMark(a, "wechatCheck"));
        view(a, "wechatContainer").performClick();
        assertEquals(on, checkMark(a, "wechatCheck"));
        assertTrue(on != checkMark(a, "alipayCheck"));
        // Closing finishes the activity and sends a close report in the background.
        view(a, "closeButton").performClick();
        assertTrue(a.isFinishing());
        waitFor(() -> steps().contains("close"));
    }

    @Test
    public void wechatPaysByType() {
        // Parallel arrays: type 0 goes to /pay/weixin, 1 to /pay/weixin_hfb, 5 to
        // /pay/weixin_current and 6 to /pay/weixin_official, each finishing the activity.
        int[] types = {0, 1, 5, 6};
        String[] paths = {"/pay/weixin", "/pay/weixin_hfb", "/pay/weixin_current", "/pay/weixin_official"};
        for (int t = 0; t < types.length; t++) {
            PayCenterActivity a = pay(open(null, "weixin_type", types[t]), "wechatContainer");
            waitFor(a::isFinishing);
            assertEquals(paths[t], "6", s.payRequests(paths[t]).get(0).get("pay_rmb"));
        }
        // Type 2 loads a web page in the activity instead of a direct request.
        PayCenterActivity a = pay(open(null, "weixin_type", 2), "wechatContainer");
        String url = shadowOf(a.webViewHolder).getLastLoadedUrl();
        assertTrue(url, url.startsWith(s.url() + "/pay/web/weixin?") && url.contains("pay_rmb=6"));
        PayWebViewClient client = (PayWebViewClient) shadowOf(a.webViewHolder).getWebViewClient();
        // True means the client takes over the http link and reloads it with a Referer header set
        // to the pay host.
        assertTrue(client.shouldOverrideUrlLoading(a.webViewHolder, "http://pay.example/next"));
        assertEquals(s.url(), shadowOf(a.webViewHolder).getLastAdditionalHttpHeaders().get("Referer"));
        // A weixin: link is handed to another app through ACTION_VIEW, and the activity finishes.
        client.shouldOverrideUrlLoading(a.webViewHolder, "weixin://wap/pay?prepay=1");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://wap/pay?prepay=1", view.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void alipayPaysByType() throws Exception {
        // A fresh RSA key pair; its private half stands in for the merchant key the server sends,
        // and the public half checks the signature.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        payIntent.putExtra("PRIVATE", Base64.encodeToString(kp.getPrivate().getEncoded(), Base64.DEFAULT));
        PayCenterActivity a = pay(open(null, "alipay_type", 0), "alipayContainer");
        String[] order = {null};
        // The order string only appears in the "xy" log, so the test polls the log until it is
        // there.
        waitFor(() -> {
            for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("xy")) {
                if (l.msg.startsWith("订单参数: ")) order[0] = l.msg.substring(l.msg.indexOf(' ') + 1);
            }
            return order[0] != null;
        });
        // The pay centre panel is hidden while the app payment runs.
        assertEquals(View.GONE, view(a, "ll_pay_center").getVisibility());
        // the order handed to Alipay is signed with the merchant key the server sent
        int cut = order[0].indexOf("&sign=\"");
        assertTrue(order[0], order[0].substring(0, cut).contains(PayCenterActivity.orderId));
        Signature v = Signature.getInstance("SHA1withRSA");
        v.initVerify(kp.getPublic());
        v.update(order[0].substring(0, cut).getBytes("UTF-8"));
        // cut + 7 skips the seven characters of &sign=" and reads up to the closing quote.
        String sign = order[0].substring(cut + 7, order[0].indexOf('"', cut + 7));
        // The signature arrives URL-encoded Base64, so it is decoded twice before verifying.
        assertTrue(v.verify(Base64.decode(URLDecoder.decode(sign, "UTF-8"), Base64.DEFAULT)));
        // Types 3, 1 and 5 go to these paths in order, one request each.
        int[] types = {3, 1, 5};
        String[] paths = {"/pay/alipay_suz", "/pay/hfb_alipay", "/pay/alipay_quick"};
        for (int t = 0; t < types.length; t++) {
            PayCenterActivity b = pay(open(null, "alipay_type", types[t]), "alipayContainer");
            waitFor(b::isFinishing);
            assertEquals(paths[t], 1, s.payRequests(paths[t]).size());
        }
        a = pay(open(null, "alipay_type", 2), "alipayContainer");
        assertTrue(shadowOf(a.webViewHolder).getLastLoadedUrl().startsWith(s.url() + "/pay/web/alipay?"));
        assertTrue(((PayWebViewClient) shadowOf(a.webViewHolder).getWebViewClient()).shouldOverrideUrlLoading(a.webViewHolder, "http://pay.example/ali"));
        assertEquals(s.url(), shadowOf(a.webViewHolder).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void qqWalletPaysOnWebPageAndHoldsButton() {
        // Clicking qqPay selects the QQ channel before pay is pressed.
        PayCenterActivity a = pay(open(null), "qqPay");
        assertEquals(ResourceUtils.getResId(a, "drawable", "selection_checked"), checkMark(a, "qqCheck"));
        assertTrue(shadowOf(a.webViewHolder).getLastLoadedUrl().startsWith(s.url() + "/pay/web/qq?"));
        View button = view(a, "payButton");
        // The pay button is held after a QQ payment so it cannot be pressed twice.
        assertFalse(button.isClickable());
        // Five seconds of looper time is enough to release the hold.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(button.isClickable());
    }

    @Test
    public void reportsAndOrderPollAfterPay() {
        CrashReporter.initialize(app, "1024", "univeralsdk", "ky");
        PayCenterActivity a = pay(open(null, "weixin_type", 0), "wechatContainer");
        waitFor(a::isFinishing);
        waitFor(() -> steps().contains("channel"));
        // Reports arrive in this fixed order, and the fourth, the channel report, carries the
        // order id.
        assertEquals(List.of("order", "page", "button", "channel"), steps());
        assertEquals(PayCenterActivity.orderId, s.payRequests("/pay/report").get(3).get("id"));
        // PollTask waits two minutes between queries; wake its sleeps instead of waiting.
        waitFor(() -> {
            // Any thread whose stack shows PollTask is interrupted on each poll, so its sleeps end
            // early until four queries have arrived.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement e : t.getStackTrace()) {
                    if (e.getClassName().equals(PollTask.class.getName())) t.interrupt();
                }
            }
            return s.payRequests("/pay/query").size() == 4;
        });
        assertEquals(PayCenterActivity.orderId, s.payRequests("/pay/query").get(0).get("order_id"));
        // the account's pay history lists the order, unpaid
        ListView history = Robolectric.buildActivity(AccountDetailActivity.class, new Intent(app, AccountDetailActivity.class)
                .putExtra("account fragment type", 6)).setup().get().findViewById(ResourceUtils.getResId(app, "id", "pay_history_lv"));
        // The history is filled by a background request, so the test waits for the adapter.
        waitFor(() -> history.getAdapter() != null);
        TextView row = history.getAdapter().getView(0, null, history).findViewById(android.R.id.text1);
        assertEquals(PayCenterActivity.orderId + "  ￥6  未支付", row.getText().toString());
        assertEquals(0xFF212121, row.getCurrentTextColor());
    }

    @Test
    public void failureRepliesShowServerMessageAndDefaults() {
        PayArgs bad = PaySdkTest.args();
        // A negative amount makes the server reply with a failure message.
        bad.amount = "-1";
        PayCenterActivity a = pay(open(bad, "alipay_type", 0), "alipayContainer");
        waitFor(() -> "金额无效".equals(ShadowToast.getTextOfLatestToast()));
        // An Alipay failure toasts but leaves the pay centre open.
        assertFalse(a.isFinishing());
        a = pay(open(bad, "weixin_type", 0), "wechatContainer");
        // A WeChat failure finishes the activity and then toasts.
        waitFor(a::isFinishing);
        assertEquals("金额无效", ShadowToast.getTextOfLatestToast());
        // a type the server did not send falls back to the plain channel request
        pay(open(null, "weixin_type", -1), "wechatContainer");
        pay(open(null, "alipay_type", -1), "alipayContainer");
        // Each path has two requests: one from the failing order above and one from the fallback
        // here.
        waitFor(() -> s.payRequests("/pay/weixin").size() == 2 && s.payRequests("/pay/alipay").size() == 2);
        // switched-off channels move the default
        open(null, "alipay", 1);
        assertEquals(1, PayCenterActivity.selectedChannel);
        open(null, "weixin", 1);
        assertEquals(2, PayCenterActivity.selectedChannel);
        open(null, "qq", 1);
        assertEquals(1, PayCenterActivity.selectedChannel);
    }

    @Test
    public void netLayerCountsLoadingAndToastsErrors() {
        open(null);
        // Waits until the page report is done and its loading dialog has closed, so the dialog
        // below belongs to this test's requests.
        waitFor(() -> steps().contains("page") && !ShadowDialog.getLatestDialog().isShowing());
        // the first request never answers (empty url), the second does: the dialog stays for the first
        new RequestSender<Object, String>((e, r) -> { }, ApiEvent.EVENT_PAY_REPORT).postRequest("", new HashMap<>());
        Dialog d = ShadowDialog.getLatestDialog();
        // The loading hint is shown for the request still pending.
        assertTrue(d.isShowing());
        ArrayList<View> hint = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(hint, "正在加载中。。。", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, hint.size());
        String[] got = {null};
        HashMap<String, String> q = new HashMap<>();
        q.put("order_id", "unknown");
        new RequestSender<Object, String>((e, r) -> got[0] = r, ApiEvent.EVENT_ORDER_QUERY).getRequest(s.url(), q);
        waitFor(() -> got[0] != null);
        assertEquals(1, JsonParser.getJsonInt(got[0], "ret"));
        assertEquals("订单不存在", JsonParser.getJsonString(got[0], "msg"));
        // The dialog stays open because the first request is still counted.
        assertTrue(d.isShowing());
        // 21 seconds of main-looper time fire the loading timeout, which closes the dialog even
        // with a request pending.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertFalse(d.isShowing());
        // A 404 never reaches the callback; the net layer toasts the status instead.
        new RequestSender<Object, String>((e, r) -> fail(), ApiEvent.EVENT_PAY_REPORT).postRequest(s.url() + "/none", new HashMap<>());
        waitFor(() -> "http connet failed:404".equals(ShadowToast.getTextOfLatestToast()));
    }
}
