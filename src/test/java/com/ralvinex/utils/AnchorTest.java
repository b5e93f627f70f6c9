/*
 * Exercises the SDK's anchor behaviour under Robolectric: login routing and result codes, the
 * float ball window over the game, logout, and the progress dialog kept by YpfUtils. init
 * initializes the SDK and installs a main-looper handler whose message codes go to gameMessages.
 * It then logs out, so every test begins logged out. Login results land in codes; ball finds the
 * float view among the window views of WindowManagerGlobal, and touch sends one motion event and
 * drains the main looper so posted work runs.
 */
package com.ralvinex.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.game.sdk.core.SdkManager;
import com.ralvinex.net.NetAction;
import com.ralvinex.ui.AccountSecurityActivity;
import com.ralvinex.ui.LoginActivity;
import com.ralvinex.ui.UserCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnchorTest {
    private Application app;
    /**
     * Result codes from login callbacks, in arrival order.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * The what field of each message the SDK posts to the game's handler.
     */
    private final List<Integer> gameMessages = new ArrayList<>();

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        // as KYPlatformUtil.init does
        SdkManager.initialize(app, new BaseAnchorImpl(), (c, a, cb) -> { });
        // Returning true consumes the message; only its what code is kept.
        SdkManager.setHandler(new Handler(Looper.getMainLooper(), m -> { gameMessages.add(m.what); return true; }));
        // Logout clears BaseAnchorImpl.isLogin and removes the ball, as the logout test checks.
        SdkManager.logout(app, info -> { });
    }

    private void login(Activity game) {
        SdkManager.login(game, info -> codes.add(info.getResultCode()));
    }

    private static FloatView ball() {
        // Only a FloatView that still has a parent counts, so a ball removed from the window
        // manager gives null.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof FloatView && v.getParent() != null) return (FloatView) v;
        }
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are the same, which is enough for single events here.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void initThenLoginOpensTheScreenOnceAndAnswers1001WhileLoggedIn() {
        assertTrue(SdkManager.isInit());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        login(game);
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), screen.getComponent().getClassName());
        // The first login only opens the screen; nothing is answered until that screen completes.
        assertTrue(codes.isEmpty());
        // once logged in (LoginManager.finishLogin), every resume asks again: 1001 at once, no screen
        BaseAnchorImpl.isLogin = true;
        login(game);
        assertEquals(List.of(1001), codes);
        assertNull(shadowOf(game).getNextStartedActivity());
        // a non-Activity context gets a new task
        SdkManager.logout(app, info -> { });
        SdkManager.login(app, info -> { });
        // An Application context is not an Activity, so the started intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void loginWithoutAppIdAnswers1000() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // no "appid" preference, no channel and no package info: SessionStore.getAppId gives ""
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        login(game);
        assertEquals(List.of(1000), codes);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void floatBallShowsOverTheGameDocksAndOpensItsMenu() {
        BaseAnchorImpl.isLogin = true;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The ball is shown with a 300 ms delay after the game resumes, so it is absent until the
        // looper advances.
        assertNull("not before 300 ms", ball());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        FloatView ball = ball();
        assertNotNull(ball);
        assertSame(ball, ball.floatImage.getParent());

        // drag to the right half: docks at the right edge with the right icon
        touch(ball.floatImage, MotionEvent.ACTION_DOWN, 10, 100);
        touch(ball.floatImage, MotionEvent.ACTION_MOVE, 250, 180);
        touch(ball.floatImage, MotionEvent.ACTION_UP, 250, 180);
        // Releasing right of centre docks the ball at screen width minus its own width: on a
        // 320-pixel screen a 48-pixel ball ends at x 272. Releasing at x 20 docks it at 0.
        assertEquals(ScreenUtils.getScreenWidth(game) - ball.getWidth(), ball.windowParams.x);
        assertSame(ball.rightDrawable, ball.backgroundDrawable);
        touch(ball.floatImage, MotionEvent.ACTION_DOWN, 250, 180);
        touch(ball.floatImage, MotionEvent.ACTION_MOVE, 20, 180);
        touch(ball.floatImage, MotionEvent.ACTION_UP, 20, 180);
        assertEquals(0, ball.windowParams.x);
        assertSame(ball.leftDrawable, ball.backgroundDrawable);

        // a tap opens the menu; its entries go through FloatLauncher
        touch(ball.floatImage, MotionEvent.ACTION_DOWN, 20, 180);
        touch(ball.floatImage, MotionEvent.ACTION_UP, 20, 180);
        assertTrue(ball.visible);
        ViewGroup menu = (ViewGroup) ball.menuLayout;
        assertSame(ball, menu.getParent());
        PreferenceUtils.setPhone(app, "13812345678");
        menu.getChildAt(1).performClick();
        assertEquals(UserCenterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        menu.getChildAt(2).performClick();
        Intent security = shadowOf(game).getNextStartedActivity();
        assertEquals(AccountSecurityActivity.class.getName(), security.getComponent().getClassName());
        assertEquals("13812345678", security.getStringExtra("phone"));
        menu.getChildAt(3).performClick();
        // The logout entry posts message 1 to the game's handler, which is only delivered once the
        // looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(1), gameMessages);
        assertFalse(BaseAnchorImpl.isLogin);
        assertEquals("Y", PreferenceUtils.getHasChangeAccount(app));
        // The same entry also clears the login flag, marks the account as changed with "Y" and
        // removes the ball.
        assertNull(ball());
    }

    @Test
    public void floatBallHidesOnPauseAndStaysOffOverSdkScreens() {
        BaseAnchorImpl.isLogin = true;
        Robolectric.buildActivity(Activity.class).setup().pause();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // A pause that comes before the 300 ms delay runs cancels the pending show.
        assertNull("a pause before 300 ms drops the show", ball());
        Robolectric.buildActivity(Activity.class).setup();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNotNull(ball());
        Robolectric.buildActivity(UserCenterActivity.class).setup();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // No ball is shown over the SDK's own UserCenterActivity.
        assertNull(ball());
    }

    @Test
    public void logoutHidesTheBallClearsTheLoginFlagAndReachesItsCallback() {
        BaseAnchorImpl.isLogin = true;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNotNull(ball());
        List<String> out = new ArrayList<>();
        SdkManager.logout(game, info -> out.add("logout"));
        // The logout callback is asserted without idling the looper, so it must run before logout
        // returns.
        assertEquals(List.of("logout"), out);
        assertNull(ball());
        assertFalse(BaseAnchorImpl.isLogin);
    }

    @Test
    public void progressDialogCountsClosesOnBackAndTimesOut() {
        Activity screen = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        YpfUtils.showProgress(NetAction.EVENT_CHANGE_PWD);
        // Each showProgress counts one pending request, so two shows need two dismisses before the
        // dialog closes.
        YpfUtils.showProgress(NetAction.EVENT_PAY_HISTORY);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> hint = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(hint, "正在加载中。。。", View.FIND_VIEWS_WITH_TEXT);
        assertEquals("the hint shows", 1, hint.size());
        YpfUtils.dismissProgress();
        assertTrue("one request still runs", dialog.isShowing());
        YpfUtils.dismissProgress();
        assertFalse(dialog.isShowing());

        // back cancels what is pending; those replies are to be dropped
        YpfUtils.showProgress(NetAction.EVENT_REAL_NAME);
        dialog = ShadowDialog.getLatestDialog();
        // Back closes the dialog and pushes each pending action onto actionCancelStack.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals(List.of(NetAction.EVENT_REAL_NAME), YpfUtils.actionCancelStack);
        YpfUtils.actionCancelStack.clear(); // no request was sent, so no reply will take it off

        // a reply that never comes: the dialog closes after 30 s
        YpfUtils.showProgress(NetAction.EVENT_PAY_HISTORY);
        dialog = ShadowDialog.getLatestDialog();
        // Idling 31 s passes the 30 s timeout; the dialog closes while the screen under it stays
        // open.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
    }
}
