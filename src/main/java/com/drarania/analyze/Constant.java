/*
 * Holds shared string constants used across the analytics package: several key names and the
 * "unset" placeholder value.
 */
package com.drarania.analyze;

public class Constant {

    public static final String KEY_LEARNINGS_ID = "key_learningsId";
    public static final String KEY_PSEUDO_ID = "key_pseudoId";
    public static final String UNSET = "unset";
    public static final String KEY_EVENT_NUM = "key_event_num";
    public static final String KEY_INTENT_PUSH_CLICK = "hms_push_click_intent";
}
