/*
 * The start: runs the app as a user would here. The stand-in server, then MainActivity under
 * Robolectric (the Android host), with a script playing Unity's, the user's and the device's part.
 * Each line of the script file (system property unity.script) is one of:
 *   a Unity message (JSON with "code")     -> H2EngineSDK.HandleUnityMessage
 *   {"tap":"<id name, text or window>"}    -> a finger taps that view (touch down and up at its centre)
 *   {"type":"<id name>","text":"..."}      -> sets that text field's text; {sms} in it is the last SMS code
 *   {"back":true}                          -> presses back: key down, then key up, each to the window on top
 *   {"battery":<level>,"status":<status>}  -> the battery changes
 *   {"wait":<ms>}                          -> time passes
 * Views are searched in the windows of the activity on top (its own, dialogs, popups, the float
 * ball), topmost first. Messages sent to Unity are printed by the UnityPlayer stand-in ("A2U ...").
 * After each line the texts of every shown window are printed and the screen is saved to
 * target/screens/NN.png. With -Dunity.storage=denied the app starts without the storage permissions.
 */
package com.miletra.univeralsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHost {
    private static final Pattern SMS = Pattern.compile("^SMS \\S+ \\S+ code (\\S+)$");
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    private int toasts;
    private int level = 80;
    private int status = 2;
    private String clip;
    private volatile String smsCode = "";

    @Test
    public void run() throws Exception {
        // The stand-in server prints each SMS code it sends; the host keeps the last one for {sms}.
        System.setOut(new PrintStream(System.out, true, "UTF-8") {
            @Override
            public void println(String s) {
                Matcher m = SMS.matcher(String.valueOf(s));
                if (m.matches()) smsCode = m.group(1);
                super.println(s);
            }
        });
        StandInServer server = StandInServer.start(0);
        System.setProperty("pay.base.url", server.url());
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (!"denied".equals(System.getProperty("unity.storage"))) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        battery();
        try {
            stack.add(Robolectric.buildActivity(MainActivity.class).setup());
            settle();
            show(0);
            String script = System.getProperty("unity.script", "examples/unity-start.jsonl");
            int n = 0;
            for (String line : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty()) continue;
                step(line.trim());
                settle();
                if (stack.isEmpty()) {
                    System.out.println("(no activity of the app is left: the run ends)");
                    break;
                }
                show(++n);
            }
        } finally {
            server.stop();
        }
    }

    private void step(String line) {
        JSONObject o = null;
        try {
            o = new JSONObject(line);
        } catch (Exception e) { // not JSON: handed to the app as it is, which skips it
        }
        if (o == null || o.has("code")) {
            System.out.println("U2A " + line);
            H2EngineSDK.HandleUnityMessage(line);
            return;
        }
        System.out.println("USER " + line);
        if (o.has("tap")) {
            View v = find(o.optString("tap"));
            if (v != null) tap(v, o.optString("tap"));
        } else if (o.has("type")) {
            View v = find(o.optString("type"));
            if (v instanceof TextView) ((TextView) v).setText(o.optString("text").replace("{sms}", smsCode));
        } else if (o.optBoolean("back")) {
            key(KeyEvent.ACTION_DOWN);
            shadowOf(Looper.getMainLooper()).idle();
            key(KeyEvent.ACTION_UP);
        } else if (o.has("battery")) {
            level = o.optInt("battery", level);
            status = o.optInt("status", status);
            battery();
        } else if (o.has("wait")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(o.optLong("wait")));
        }
    }

    private void battery() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("status", status));
    }

    /** A finger's tap at the view's centre, through its window; a view that can't be clicked now does nothing. */
    private static void tap(View v, String what) {
        if (v.hasOnClickListeners() && !(v.isEnabled() && v.isClickable())) {
            System.out.println("(" + what + " is not " + (v.isEnabled() ? "clickable" : "enabled") + " now: the tap does nothing)");
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
            e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Sends a back key event to the topmost window that takes keys. */
    private void key(int action) {
        List<View> ws = windows(top());
        for (int i = ws.size() - 1; i >= 0; i--) {
            if ((params(ws.get(i)).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                ws.get(i).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                return;
            }
        }
    }

    /** Runs the main looper for a while (workers and the server reply meanwhile), starting and finishing activities as the app asks. */
    private void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (ShadowProcess.wasKilled(Process.myPid())) {
                // A new process would start for what the app started last; the host keeps its one process.
                System.out.println("KILLED the app's own process: its activities are gone");
                ShadowProcess.clearKilledProcesses();
                for (int k = stack.size() - 1; k >= 0; k--) (k == stack.size() - 1 ? stack.get(k).pause() : stack.get(k)).stop().destroy();
                stack.clear();
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) start(next);
            for (int k = stack.size() - 1; k >= 0; k--) {
                if (!stack.get(k).get().isFinishing()) continue;
                boolean top = k == stack.size() - 1;
                ActivityController<? extends Activity> c = stack.remove(k);
                System.out.println("FINISHED " + c.get().getClass().getSimpleName());
                (top ? c.pause() : c).stop().destroy();
                if (top && !stack.isEmpty()) stack.get(stack.size() - 1).resume().windowFocusChanged(true);
            }
            ClipData cd = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
            String now = cd == null || cd.getItemCount() == 0 ? null : String.valueOf(cd.getItemAt(0).getText());
            if (now != null && !now.equals(clip)) System.out.println("CLIPBOARD " + now);
            clip = now;
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        Class<?> cls = null;
        try {
            cls = Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) { // no component, or not a class of this app
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            System.out.println("STARTED (outside the app) " + intent);
            return;
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            int mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            if (below.get().getClass() == cls && (mode != ActivityInfo.LAUNCH_MULTIPLE
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
                below.newIntent(intent);
                return;
            }
            below.pause().windowFocusChanged(false);
        }
        stack.add(Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup());
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    /** Every shown window of the app, lowest first: each activity's own, then its dialogs, popups and the float ball. */
    private List<View> shown() {
        List<View> out = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) out.addAll(windows(c.get()));
        return out;
    }

    /** The shown windows of an activity, lowest first; those of the activity on top are the ones a finger and a key reach. */
    private static List<View> windows(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Set<IBinder> tokens = new HashSet<>();
        tokens.add(params(decor).token);
        tokens.add(decor.getWindowToken());
        List<View> out = new ArrayList<>();
        out.add(decor);
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (w == decor || !tokens.contains(params(w).token)) continue;
            tokens.add(w.getWindowToken());
            if (w.getVisibility() == View.VISIBLE) out.add(w);
        }
        return out;
    }

    private String name(View window) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getWindow().getDecorView() == window) return c.get().getClass().getSimpleName();
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getWindow().getDecorView() == window) return d.getClass().getSimpleName().isEmpty() ? "dialog" : d.getClass().getSimpleName();
        }
        String cls = window.getClass().getSimpleName();
        return cls.equals("PopupDecorView") ? "popup" : cls;
    }

    /** The view with that id name or visible text, or the window of that name, topmost first. */
    private View find(String what) {
        int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(what, "id", "android");
        List<View> ws = windows(top());
        for (int i = ws.size() - 1; i >= 0; i--) {
            View v = name(ws.get(i)).equals(what) ? ws.get(i) : match(ws.get(i), id, what);
            if (v != null) return v;
        }
        System.out.println("(no view " + what + " on this screen)");
        return null;
    }

    private static View match(View v, int id, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if ((id != 0 && v.getId() == id) || (v instanceof TextView && text.contentEquals(((TextView) v).getText()))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View m = match(((ViewGroup) v).getChildAt(i), id, text);
            if (m != null) return m;
        }
        return null;
    }

    /** Prints the toasts and the texts of every shown window, and saves them as target/screens/NN.png. */
    private void show(int n) throws Exception {
        while (ShadowToast.shownToastCount() > toasts) {
            System.out.println("TOAST " + texts(shadowOf(app).getShownToasts().get(toasts++).getView()));
        }
        StringBuilder sb = new StringBuilder("SCREEN ");
        for (View w : shown()) {
            String t = texts(w);
            sb.append(sb.length() > 7 ? " || " : "").append(name(w)).append(t.isEmpty() ? "" : ": " + t);
        }
        System.out.println(sb);
        View base = stack.get(0).get().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(base.getWidth(), 1), Math.max(base.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Rect screen = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        Rect at = new Rect();
        for (View w : shown()) {
            WindowManager.LayoutParams p = params(w);
            Gravity.apply(Gravity.getAbsoluteGravity(p.gravity, View.LAYOUT_DIRECTION_LTR), w.getWidth(), w.getHeight(), screen, p.x, p.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            w.draw(canvas);
            canvas.restore();
        }
        File out = new File(String.format("target/screens/%02d.png", n));
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    /** Visible texts, depth first; an empty field shows its [hint], a password field ******. */
    private static void collect(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getTransformationMethod() instanceof PasswordTransformationMethod && t.length() > 0 ? "******"
                    : t.getText().length() > 0 ? t.getText().toString()
                    : v instanceof EditText && t.getHint() != null ? "[" + t.getHint() + "]" : "";
            if (!s.isEmpty()) sb.append(sb.length() > 0 ? " | " : "").append(s.replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
