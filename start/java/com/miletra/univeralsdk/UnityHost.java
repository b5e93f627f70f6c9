/*
 * The start: runs the app as a user would here. The stand-in server, then MainActivity under
 * Robolectric (the Android host), with a script playing Unity's and the user's part.
 * Each line of the script file (system property unity.script) is one of:
 *   a Unity message (JSON with "code")     -> H2EngineSDK.HandleUnityMessage
 *   {"tap":"<id name>"}                    -> clicks that view on the screen on top
 *   {"type":"<id name>","text":"..."}      -> sets that text field's text
 *   {"back":true}                          -> presses back on the screen on top
 * Messages sent to Unity are printed by the UnityPlayer stand-in ("A2U ..."). After each line the
 * texts of the screen on top are printed and the screen is saved to target/screens/NN.png.
 */
package com.miletra.univeralsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    private int toasts;

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("pay.base.url", server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("status", 2));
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
            if (v != null) v.performClick();
        } else if (o.has("type")) {
            View v = find(o.optString("type"));
            if (v instanceof TextView) ((TextView) v).setText(o.optString("text"));
        } else if (o.optBoolean("back")) {
            Window.Callback target = dialog() != null ? dialog() : top();
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    /** Runs the main looper for a while (workers and the server reply meanwhile), starting and finishing activities as the app asks. */
    private void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) start(next);
            while (stack.size() > 1 && top().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                stack.get(stack.size() - 1).resume().windowFocusChanged(true);
            }
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        Class<?> cls = null;
        try {
            cls = Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) { // no component, or not a class of this app
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            System.out.println("STARTED (outside the app) " + intent);
            return;
        }
        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
        if (below.get().getClass() == cls) {
            below.newIntent(intent);
            return;
        }
        below.pause().windowFocusChanged(false);
        stack.add(Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup());
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (shown.get(i).isShowing() && c == top()) return shown.get(i);
        }
        return null;
    }

    private View root() {
        return dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(idName, "id", "android");
        View v = id == 0 ? null : root().findViewById(id);
        if (v == null) System.out.println("(no view " + idName + " on this screen)");
        return v;
    }

    /** Prints the texts of the screen on top and saves the screen as target/screens/NN.png. */
    private void show(int n) throws Exception {
        while (ShadowToast.shownToastCount() > toasts) {
            System.out.println("TOAST " + texts(shadowOf(app).getShownToasts().get(toasts++).getView()));
        }
        Dialog d = dialog();
        String name = top().getClass().getSimpleName() + (d != null ? " (dialog)" : "");
        System.out.println("SCREEN " + name + ": " + texts(root()));
        View base = stack.get(0).get().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(base.getWidth(), 1), Math.max(base.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        for (ActivityController<? extends Activity> c : stack) c.get().getWindow().getDecorView().draw(canvas);
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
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
