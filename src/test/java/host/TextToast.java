package host;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's toast has no view; an app targeting SDK 23 gets one whose message TextView holds the text,
 * which ToastUtils styles. Set for every test and the start in robolectric.properties.
 */
@Implements(Toast.class)
public class TextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context c, CharSequence text, int duration) {
        Toast t = ShadowToast.makeText(c, text, duration);
        TextView v = new TextView(c);
        v.setId(android.R.id.message);
        v.setText(text);
        t.setView(v);
        return t;
    }
}
