package com.minovex.push.util;

import android.os.Bundle;

import com.minovex.push.analyze.PushEvent;

/**
 * Reports a push that could not be shown, with its failure code, as a push event.
 */
public class PushShowFailUtil {

    public static void localShowFail(String pushId, int code) {
        Bundle bundle = new Bundle();
        bundle.putString("scope", "hermes");
        bundle.putString("type", "local_show_fail");
        bundle.putString("push_id", pushId);
        bundle.putInt("code", code);
        PushEvent.lxtrackHermes(bundle);
    }
}
