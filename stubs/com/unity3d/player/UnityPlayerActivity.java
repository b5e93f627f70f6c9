/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayerActivity: a plain Activity that creates the
 * UnityPlayer in onCreate. It sets no content view; MainActivity sets its own layout.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
    }
}
