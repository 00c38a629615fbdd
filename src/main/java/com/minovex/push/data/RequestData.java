/*
 * Holds, as plain mutable fields, what PushSdk.init gathers about the app and device, plus the
 * token and luid, and is the shared object PushSettings keeps. DataManager hashes the toString
 * text to tell whether anything changed since the last accepted send, so a field added here takes
 * part in that check only if toString prints it.
 */
package com.minovex.push.data;

/**
 * What the push server is told about this install: the token and luid, the device's settings and
 * the app's push keys.
 */
public class RequestData {
    private String token;
    /**
     * Set by PushSdk.setLuid, and null until the game gives one.
     */
    private String luid;
    /**
     * Filled from the default Locale and TimeZone, for example "US", "America/New_York" and "en";
     * lan holds the language code.
     */
    private String country;
    private String timeZone;
    private String lan;
    private String sdkVersion;
    private String appVersion;
    private String packageName;
    private String platform;
    /**
     * These three come from manifest meta-data and are "" rather than null when a key is missing.
     */
    private String productionId;
    private String apiKey;
    private String secret;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLuid() {
        return luid;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getLan() {
        return lan;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getProductionId() {
        return productionId;
    }

    public void setProductionId(String productionId) {
        this.productionId = productionId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * Everything that is sent (the secret only signs it); DataManager compares sends by this text.
     */
    @Override
    public String toString() {
        // Null fields print as the word null, and since secret is left out, changing only the
        // secret leaves the sign DataManager compares unchanged.
        return "RequestData{token=" + token + ", luid=" + luid + ", country=" + country
                + ", timeZone=" + timeZone + ", lan=" + lan + ", sdkVersion=" + sdkVersion
                + ", appVersion=" + appVersion + ", packageName=" + packageName
                + ", platform=" + platform + ", productionId=" + productionId
                + ", apiKey=" + apiKey + "}";
    }
}
