/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine's host view and its message
 * channel to scripts). Here it only remembers the activity, gives a blank view, and prints every
 * message the app sends to Unity on stdout as "A2U <obj>.<method> <msg>".
 */
package com.unity3d.player;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public View getView() {
        return this;
    }

    public static synchronized void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("A2U " + obj + "." + method + " " + msg);
    }
}
