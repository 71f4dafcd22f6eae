// Stand-in for the Unity engine's UnityPlayer, which is not served anywhere: it keeps the current
// activity and prints and records each UnitySendMessage instead of handing it to a game object.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Every message sent, as "GameObject.Method(text)", in order. */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String text) {
        String line = gameObject + "." + method + "(" + text + ")";
        System.out.println(line);
        synchronized (messages) {
            messages.add(line);
        }
    }
}
