/*
 * Checks that CrashReporter.initialize turns its static enabled flag on for the arguments "1024",
 * "game", "ch1". It also checks that a later call with any one of four bad arguments turns the
 * flag off again: a non-numeric id, a zero id, an empty second argument or a null channel.
 */
package com.game.sdk.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    public void initializeEnablesOnlyWithNonZeroIdKeyAndChannel() {
        Context ctx = RuntimeEnvironment.getApplication();
        CrashReporter.initialize(ctx, "1024", "game", "ch1");
        assertTrue(CrashReporter.enabled);

        // each bad part disables reporting again, even after a good init
        String[][] bad = {{"abc", "game", "ch1"}, {"0", "game", "ch1"},
                {"1024", "", "ch1"}, {"1024", "game", null}};
        for (String[] args : bad) {
            // A good call first, so each false below comes from the bad call and not from the
            // previous round.
            CrashReporter.initialize(ctx, "1024", "game", "ch1");
            CrashReporter.initialize(ctx, args[0], args[1], args[2]);
            assertFalse(args[0] + "/" + args[1] + "/" + args[2], CrashReporter.enabled);
        }
    }
}
