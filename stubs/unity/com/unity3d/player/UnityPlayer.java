/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the host engine, not served). It holds only
 * the two members the SDK uses, and keeps what it was sent so that a run can show it. It is not
 * part of the SDK's jar: Unity supplies the real class.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * Every message sent, as "gameObject.method(message)".
     */
    public static final List<String> sentMessages = new ArrayList<>();

    /**
     * Only records the call, unlike Unity, which invokes that method on the named GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(gameObject + "." + method + "(" + message + ")");
    }
}
