/*
 * Represents an analytics platform as a named value, with four shared constants and a lookup that
 * maps a name string back to one of them.
 */
package com.drarania.analyze.platform;

public class AnalyzePlatform {
    public static final AnalyzePlatform FIREBASE = new AnalyzePlatform("firebase");
    public static final AnalyzePlatform APPSFLYER = new AnalyzePlatform("appsflyer");
    public static final AnalyzePlatform FACEBOOK = new AnalyzePlatform("facebook");
    public static final AnalyzePlatform LEARNINGS = new AnalyzePlatform("learnings");

    private final String name;

    private AnalyzePlatform(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public static AnalyzePlatform fromString(String platformName){
        if(FIREBASE.getName().equals(platformName)){
            return FIREBASE;
        }else if(APPSFLYER.getName().equals(platformName)){
            return APPSFLYER;
        }else if(FACEBOOK.getName().equals(platformName)){
            return FACEBOOK;
        } else if (LEARNINGS.getName().equals(platformName)) {
            return LEARNINGS;
        }
        // Any other name, including null, gets a fresh instance on each call, so comparing with ==
        // against the constants matches only the four known names.
        return new AnalyzePlatform(platformName);
    }
}
