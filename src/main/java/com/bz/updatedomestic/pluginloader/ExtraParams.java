/*
 * Holds one public static string that any class can read or reassign.
 */
package com.bz.updatedomestic.pluginloader;

public class ExtraParams {
    /**
     * 游戏id
     */
    public static String gameId = "YOUR_GAME_ID";
}
