/*
 * Reports true only when the OS brand returned by reflectively calling BuildEx.getOsBrand equals
 * "harmony"; any reflection failure, such as the class being absent, prints a trace and gives
 * false.
 */
package com.minovex.soniclib.util;

import java.lang.reflect.Method;

public class HarmonyOs {

    private static final String harmony = "harmony";

    public static boolean isHarmony() {
        try {
            Class<?> buildCls = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildCls.getMethod("getOsBrand");
            return harmony.equals(getOsBrand.invoke(buildCls));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
