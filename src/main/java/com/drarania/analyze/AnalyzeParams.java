/*
 * Collects analytics setup through a Builder. On build it creates the four platform trackers and
 * returns an AnalyzeParams that reads everything straight from that builder. Because the getters
 * read builder fields live, a setter called after build changes what isDevMode and getLogLevel
 * return, while the trackers keep the values passed at build time.
 */
package com.drarania.analyze;

import android.content.Context;

import com.drarania.analytics.common.LogLevel;
import com.drarania.analyze.platform.AppsflyerAnalyze;
import com.drarania.analyze.platform.AppsflyerCallback;
import com.drarania.analyze.platform.FacebookAnalyze;
import com.drarania.analyze.platform.FirebaseAnalyze;
import com.drarania.analyze.platform.LearningsAnalyze;

public class AnalyzeParams {
    private final Builder builder;

    private AnalyzeParams(Builder builder) {
        this.builder = builder;
    }

    /**
     * Returns the builder's own array, ordered Learnings, Firebase, Facebook, AppsFlyer; a later
     * build() on the same builder replaces what this returns.
     */
    public IAnalyze[] getAnalyzes() {
        return builder.iAnalyzes;
    }

    public Context getContext() {
        return builder.context;
    }

    public boolean isDevMode() {
        return builder.devMode;
    }

    public LogLevel getLogLevel() {
        return builder.logLevel;
    }

    public static class Builder {
        private IAnalyze[] iAnalyzes;
        private final Context context;
        private boolean devMode;
        private String versionName;
        private String afDevKey;
        private AppsflyerCallback appsflyerCallback;
        private String keyId;
        private String secret;
        private String productionId;
        /**
         * Defaults to SILENCE when setLogLevel is never called; a null passed to setLogLevel is
         * stored as given.
         */
        private LogLevel logLevel = LogLevel.SILENCE;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDevMode(boolean devMode) {
            this.devMode = devMode;
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder setAfDevKey(String afDevKey) {
            this.afDevKey = afDevKey;
            return this;
        }

        public Builder setAppsflyerCallback(AppsflyerCallback appsflyerCallback) {
            this.appsflyerCallback = appsflyerCallback;
            return this;
        }

        public Builder setKeyId(String keyId) {
            this.keyId = keyId;
            return this;
        }

        public Builder setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder setProductionId(String productionId) {
            this.productionId = productionId;
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public AnalyzeParams build() {
            // String settings that were never set reach the constructors as null.
            FacebookAnalyze facebookAnalyze = new FacebookAnalyze(context);
            FirebaseAnalyze firebaseAnalyze = new FirebaseAnalyze(context);
            // devMode and logLevel are read here, so they must be set before build to reach
            // LearningsAnalyze.
            LearningsAnalyze learningsAnalyze = new LearningsAnalyze(context, keyId, secret, productionId, versionName, devMode, logLevel);
            // AppsFlyer gets the same Firebase and Learnings instances that also appear in the
            // main list, so each platform exists once.
            AppsflyerAnalyze appsflyerAnalyze = new AppsflyerAnalyze(context, new IAnalyze[]{firebaseAnalyze, learningsAnalyze}, appsflyerCallback, afDevKey);
            iAnalyzes = new IAnalyze[]{learningsAnalyze, firebaseAnalyze, facebookAnalyze, appsflyerAnalyze};
            return new AnalyzeParams(this);
        }
    }
}
