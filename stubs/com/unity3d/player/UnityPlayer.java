package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Unity's player (the game engine is not part of this app). It records each message
 * that the game object would receive and logs it.
 */
public final class UnityPlayer {
    private static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<>());

    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
        SENT.add(new String[]{gameObject, methodName, message});
    }

    /** The messages sent so far, oldest first: {gameObject, methodName, message}. */
    public static List<String[]> sentMessages() {
        return new ArrayList<>(SENT);
    }
}
