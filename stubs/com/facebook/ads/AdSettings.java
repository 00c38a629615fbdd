// Stand-in for Meta Audience Network's settings (com.facebook.ads.AdSettings): keeps the data
// processing options set.
package com.facebook.ads;

public class AdSettings {

    private static String[] sDataProcessingOptions = new String[0];

    public static void setDataProcessingOptions(String[] options) {
        sDataProcessingOptions = options;
    }
}
