package host;

import static org.junit.Assert.assertTrue;

import com.ralvinex.bean.ResponseBean;
import com.ralvinex.net.NetCallback;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Waiting in tests while the stand-in server answers and the main looper delivers the reply. */
public final class Waits {
    private Waits() {
    }

    /** Runs the main looper until done (asked once a round), 8 s at the most. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 8000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), ok);
    }

    /** Sends a request and waits for its reply. */
    public static ResponseBean call(Consumer<NetCallback<ResponseBean>> request) {
        ResponseBean[] got = {null};
        request.accept((action, bean) -> got[0] = bean);
        waitFor(() -> got[0] != null);
        return got[0];
    }
}
