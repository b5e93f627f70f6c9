package com.ralvinex.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalvolin.pay2.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

    @Test
    public void loginSaveIsWhatThePaySessionReads() {
        Context ctx = RuntimeEnvironment.getApplication();
        // nothing saved yet: pay treats the player as not logged in
        assertEquals("", SessionStore.getUid(ctx));
        assertEquals("-1", SessionStore.getResourceId(ctx));

        PreferenceUtils.setUid(ctx, "10086");
        PreferenceUtils.setResourceId(ctx, "7");
        assertEquals("10086", SessionStore.getUid(ctx));
        assertEquals("7", SessionStore.getResourceId(ctx));
    }
}
