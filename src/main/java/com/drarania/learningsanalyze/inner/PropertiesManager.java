/*
 * Keeps versioned snapshots of three property sets (public, user and event) in the database and in
 * memory, each tagged with a commit id from PackageManager. init builds the current public
 * property and loads the stored snapshots into lists. It writes a new public snapshot when the
 * property differs from the last stored one, and it registers a language-change receiver. Every
 * later change follows one path: advance the commit id, build a JSON snapshot, insert it, append
 * it to the matching list and ask the work handler for an upload with no delay.
 * deleteExpiredProperties prunes older snapshot rows up to a given commit id, keeping the newest
 * one at or below it.
 */
package com.drarania.learningsanalyze.inner;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.learningsanalyze.device.PublicProperty;
import com.drarania.learningsanalyze.repository.database.AnalyzeDao;
import com.drarania.learningsanalyze.repository.database.Database;
import com.drarania.learningsanalyze.repository.entity.EventPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.PublicPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.UserPropertiesEntity;
import com.drarania.learningsanalyze.tasks.WorkHandler;
import com.drarania.learningsanalyze.util.DeviceUtil;
import com.drarania.learningsanalyze.util.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesManager {
    private static final String TAG = "PropertiesManager";
    private PublicProperty publicProperty;
    /**
     * Snapshot lists are read from the DAO at init and appended to afterwards. The code takes the
     * last element as the current snapshot and the first as the one with the smallest commit id.
     * Copy-on-write lists let callers of the getters iterate while updates append.
     */
    private List<PublicPropertiesEntity> publicPropertiesEntities;
    private List<EventPropertiesEntity> eventPropertiesEntities;
    private List<UserPropertiesEntity> userPropertiesEntities;
    private Context context;
    /**
     * Written as init's last step; being volatile, a thread that reads true also sees the fields
     * init assigned before it.
     */
    private volatile boolean isInit = false;
    /**
     * Placeholder stored for each conversion field that is missing or empty, so every call gives
     * all four fields a non-empty value.
     */
    private static final String UNSET = "unset";

    private PropertiesManager() {
    }

    private static class InstanceHolder {
        private static final PropertiesManager instance = new PropertiesManager();
    }

    public static PropertiesManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A second call only logs and returns, even with different arguments. The lists must be loaded
     * before updateDynamicProperties, which compares against the last stored public snapshot.
     */
    public void init(Context context, String appId, String appKey, String channel) {
        if (isInit) {
            LogUtil.d(TAG, "has init. do not init again.");
            return;
        }
        this.context = context;
        publicProperty = new PublicProperty(context);
        publicProperty.init(appId, appKey, DeviceUtil.getOsVersion(), channel);
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "PublicProperty = " + publicProperty.toString());
        }

        AnalyzeDao dao = Database.getInstance().getDao();

        userPropertiesEntities = new CopyOnWriteArrayList<>(dao.queryUerProperties());
        eventPropertiesEntities = new CopyOnWriteArrayList<>(dao.queryEventProperties());
        publicPropertiesEntities = new CopyOnWriteArrayList<>(dao.queryPublicProperties());

        updateDynamicProperties();

        DeviceUtil.registerLanguageChangedReceiver(context);
        isInit = true;
    }

    /**
     * Runs the same pruning on the public, user and event lists, each needing at least two
     * snapshots. With minCommitId <= 0 it passes the DAO the range from the first snapshot's
     * commit id to the second-to-last one's, so only the newest lies outside it. Otherwise it
     * scans from the newest down, skips the first snapshot at or below minCommitId and uses the
     * next one as the upper end. For example, ids 3, 5, 8, 12 with minCommitId 9 skip 12, keep 8
     * and delete 3 to 5; with only one id at or below 9 nothing is deleted. Only database rows go;
     * the in-memory lists keep every entry.
     */
    public void deleteExpiredProperties(long minCommitId) {
        AnalyzeDao dao = Database.getInstance().getDao();

        List<PublicPropertiesEntity> publicPropertiesEntities = PropertiesManager.getInstance().getPublicPropertiesEntities();
        if (publicPropertiesEntities != null && publicPropertiesEntities.size() > 1) {
            int publicPropertiesSize = publicPropertiesEntities.size();
            long minPublicCommitId = publicPropertiesEntities.get(0).getCommitId();

            if (minCommitId <= 0) {
                dao.deletePublicProperties(minPublicCommitId, publicPropertiesEntities.get(publicPropertiesSize - 2).getCommitId());
            } else {
                boolean startDelete = false;
                for (int i = publicPropertiesSize - 1; i >= 0; i--) {
                    if (publicPropertiesEntities.get(i).getCommitId() <= minCommitId) {
                        if (startDelete) {
                            dao.deletePublicProperties(minPublicCommitId, publicPropertiesEntities.get(i).getCommitId());
                            break;
                        }
                        startDelete = true;
                    }
                }
            }
        }


        List<UserPropertiesEntity> userPropertiesEntities = PropertiesManager.getInstance().getUserPropertiesEntities();
        if (userPropertiesEntities != null && userPropertiesEntities.size() > 1) {
            int userPropertiesSize = userPropertiesEntities.size();
            long minUserCommitId = userPropertiesEntities.get(0).getCommitId();

            if (minCommitId <= 0) {
                dao.deleteUserProperties(minUserCommitId, userPropertiesEntities.get(userPropertiesSize - 2).getCommitId());
            } else {
                boolean startDelete = false;
                for (int i = userPropertiesSize - 1; i >= 0; i--) {
                    if (userPropertiesEntities.get(i).getCommitId() <= minCommitId) {
                        if (startDelete) {
                            dao.deleteUserProperties(minUserCommitId, userPropertiesEntities.get(i).getCommitId());
                            break;
                        }
                        startDelete = true;
                    }
                }
            }
        }


        List<EventPropertiesEntity> eventPropertiesEntities = PropertiesManager.getInstance().getEventPropertiesEntities();
        if (eventPropertiesEntities != null && eventPropertiesEntities.size() > 1) {
            int eventPropertiesSize = eventPropertiesEntities.size();
            long minEventCommitId = eventPropertiesEntities.get(0).getCommitId();

            if (minCommitId <= 0) {
                dao.deleteEventProperties(minEventCommitId, eventPropertiesEntities.get(eventPropertiesSize - 2).getCommitId());
            } else {
                boolean startDelete = false;
                for (int i = eventPropertiesSize - 1; i >= 0; i--) {
                    if (eventPropertiesEntities.get(i).getCommitId() <= minCommitId) {
                        if (startDelete) {
                            dao.deleteEventProperties(minEventCommitId, eventPropertiesEntities.get(i).getCommitId());
                            break;
                        }
                        startDelete = true;
                    }
                }
            }
        }
    }

    /**
     * Writes a public snapshot when none is stored or the last stored one differs from the freshly
     * built property. It then fetches the advertising id asynchronously and writes another
     * snapshot if that changes anything.
     */
    private void updateDynamicProperties() {
        PublicPropertiesEntity lastPublicPropertiesEntity = null;
        if (publicPropertiesEntities != null && !publicPropertiesEntities.isEmpty()) {
            lastPublicPropertiesEntity = publicPropertiesEntities.get(publicPropertiesEntities.size() - 1);
        }

        PublicProperty storedPublicProperty = null;
        if (lastPublicPropertiesEntity != null) {
            storedPublicProperty = new PublicProperty(lastPublicPropertiesEntity);
            if (!publicProperty.isSame(storedPublicProperty)) {
                realUpdatePublicProperties();
            }
        } else {
            realUpdatePublicProperties();
        }

        DeviceUtil.getAdId(context, (adId, isLimitedAdTracking) -> {
            WorkHandler.getInstance().runTask(() -> {
                // The non-short-circuit | runs both setters, so the limit-tracking flag is stored
                // even when the id setter already reported a change.
                if (publicProperty.setAdvertisingId(adId) | publicProperty.setLimitAdTracking(isLimitedAdTracking)) {
                    if (LogUtil.isShowLog()) {
                        LogUtil.i(TAG, "PublicProperty gaid = " + adId + " isLimitedAdTracking = " + isLimitedAdTracking);
                    }
                    realUpdatePublicProperties();
                }
            });
        });
    }

    public PublicProperty getPublicProperty() {
        return publicProperty;
    }

    /**
     * Each event snapshot holds every event property set so far: the last snapshot's JSON is
     * taken, the key is put in, and the result is saved under a new commit id. For example, last
     * {a:1} and a call with (b, 2) saves {a:1, b:2}; a later call with (a, 1) is skipped as a
     * repeat.
     */
    public void updateEventProperties(String key, String value) {
        boolean needUpdate = true;
        EventPropertiesEntity lastEventPropertiesEntity = null;
        if (eventPropertiesEntities != null && !eventPropertiesEntities.isEmpty()) {
            lastEventPropertiesEntity = eventPropertiesEntities.get(eventPropertiesEntities.size() - 1);
        }

        JSONObject jsonObject;
        if (lastEventPropertiesEntity == null) {
            jsonObject = new JSONObject();
        } else {
            jsonObject = lastEventPropertiesEntity.toJson();

            if (jsonObject.has(key)) {
                // Compares string forms through optString, so a stored non-string value whose text
                // equals value also counts as a repeat.
                if (jsonObject.optString(key, "").equals(value)) {
                    needUpdate = false;
                }
            }
        }

        if (!needUpdate) {
            LogUtil.w(TAG, "Repeated event property.");
            return;
        }

        try {
            // A null value makes put remove the key, and the snapshot is saved without it.
            jsonObject.put(key, value);
        } catch (JSONException e) {
            LogUtil.printStackTrace(e);
        }

        PackageManager packageManager = PackageManager.getInstance();
        packageManager.updateCurrentCommitId();
        EventPropertiesEntity eventPropertiesEntity = new EventPropertiesEntity(packageManager.getCurrentCommitId(), jsonObject.toString(), System.currentTimeMillis());

        long result = Database.getInstance().getDao().addEventProperty(eventPropertiesEntity);
        // A failed insert is only logged; the entity is still appended in memory and an upload is
        // still requested.
        if (result <= 0) {
            LogUtil.w(TAG, "Insert event property failed.");
        }
        eventPropertiesEntities.add(eventPropertiesEntity);
        if (LogUtil.isShowLog()) {
            LogUtil.d(TAG, "add eventProperties to dataBase key = " + key);
        }
        // Passes a zero delay, unlike the lifecycle triggers, which use the background/foreground
        // delay.
        WorkHandler.getInstance().startAutoUploadNewestEvents(0L, false);
    }

    /**
     * Same cumulative snapshot flow as updateEventProperties, applied to the user property list
     * and table.
     */
    public void updateUserProperties(String key, String value) {
        boolean needUpdate = true;
        UserPropertiesEntity lastUserPropertiesEntity = null;
        if (userPropertiesEntities != null && !userPropertiesEntities.isEmpty()) {
            lastUserPropertiesEntity = userPropertiesEntities.get(userPropertiesEntities.size() - 1);
        }

        JSONObject jsonObject;
        if (lastUserPropertiesEntity == null) {
            jsonObject = new JSONObject();
        } else {
            jsonObject = lastUserPropertiesEntity.toJson();

            if (jsonObject.has(key)) {
                if (jsonObject.optString(key, "").equals(value)) {
                    needUpdate = false;
                }
            }
        }

        if (!needUpdate) {
            LogUtil.w(TAG, "Repeated user property.");
            return;
        }

        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            LogUtil.printStackTrace(e);
        }

        PackageManager packageManager = PackageManager.getInstance();
        packageManager.updateCurrentCommitId();
        UserPropertiesEntity userPropertiesEntity = new UserPropertiesEntity(packageManager.getCurrentCommitId(), jsonObject.toString(), System.currentTimeMillis());

        long result = Database.getInstance().getDao().addUserProperty(userPropertiesEntity);
        if (result <= 0) {
            LogUtil.w(TAG, "Insert user property failed.");
        }
        userPropertiesEntities.add(userPropertiesEntity);
        if (LogUtil.isShowLog()) {
            LogUtil.d(TAG, "add UserProperties to dataBase key = " + key);
        }
        WorkHandler.getInstance().startAutoUploadNewestEvents(0L, false);
    }

    /**
     * These id setters write a public snapshot only when the property's setter reports a change.
     * Before init, publicProperty is null and the call is ignored.
     */
    public void setPseudoId(String id) {
        if (publicProperty == null) {
            return;
        }
        if (publicProperty.setUserPseudoId(id)) {
            LogUtil.i(TAG, "PublicProperty update pseudoId. id = " + id);
            realUpdatePublicProperties();
        }
    }

    public void setLuid(String luid) {
        if (publicProperty == null) {
            return;
        }

        if (publicProperty.setLuid(luid)) {
            LogUtil.i(TAG, "PublicProperty update luid. id = " + luid);
            realUpdatePublicProperties();
        }
    }

    public void setLearningsId(String id) {
        if (publicProperty == null) {
            return;
        }
        if (publicProperty.setLearningsId(id)) {
            LogUtil.i(TAG, "PublicProperty update learningsId. id = " + id);
            realUpdatePublicProperties();
        }
    }

    /**
     * Missing or empty values, or a null map, become UNSET. Using |= runs all four setters and
     * writes one snapshot if any of them changed.
     */
    public void setAfConversionData(Map<String, String> conversionData) {
        String afStatus = null;
        String mediaSource = null;
        String campaignId = null;
        String campaignName = null;

        if (conversionData != null) {
            afStatus = conversionData.get("af_status");
            mediaSource = conversionData.get("media_source");
            campaignId = conversionData.get("campaign_id");
            campaignName = conversionData.get("campaign_name");
        }

        if (TextUtils.isEmpty(afStatus)) {
            afStatus = UNSET;
        }

        if (TextUtils.isEmpty(mediaSource)) {
            mediaSource = UNSET;
        }

        if (TextUtils.isEmpty(campaignId)) {
            campaignId = UNSET;
        }

        if (TextUtils.isEmpty(campaignName)) {
            campaignName = UNSET;
        }

        if (publicProperty == null) {
            return;
        }

        boolean update = false;
        update |= publicProperty.setAfStatus(afStatus);
        update |= publicProperty.setMediaSource(mediaSource);
        update |= publicProperty.setCampaignId(campaignId);
        update |= publicProperty.setCampaignName(campaignName);
        if (update) {
            LogUtil.w(TAG, "PublicProperty update AfConversionData. " + " afStatus = " + afStatus
                    + " mediaSource = " + mediaSource + " campaignId = " + campaignId + " campaignName = " + campaignName);
            realUpdatePublicProperties();
        }
    }


    /**
     * Writes a public snapshot only when the device language differs from the stored one. Needs
     * init to have run, since publicProperty is read here without a null check.
     */
    public void updateLanguage() {
        String newLanguage = DeviceUtil.getLocalLanguage();
        if (newLanguage.equals(publicProperty.getDeviceLanguage())) {
            return;
        }

        PackageManager packageManager = PackageManager.getInstance();
        packageManager.updateCurrentCommitId();

        LogUtil.i(TAG, "PublicProperty updateLanguage, language = " + newLanguage);

        publicProperty.setDeviceLanguage(newLanguage);

        PublicPropertiesEntity publicPropertiesEntity = new PublicPropertiesEntity(packageManager.getCurrentCommitId(), publicProperty.toJson().toString(), System.currentTimeMillis());

        long insert = Database.getInstance().getDao().addPublicProperty(publicPropertiesEntity);
        if (insert <= 0) {
            LogUtil.w(TAG, "Insert dynamic property failed.");
        }
        publicPropertiesEntities.add(publicPropertiesEntity);
        WorkHandler.getInstance().startAutoUploadNewestEvents(0L, false);
    }

    /**
     * The getters return the live lists, so callers see later appends.
     */
    public List<PublicPropertiesEntity> getPublicPropertiesEntities() {
        return publicPropertiesEntities;
    }

    public List<EventPropertiesEntity> getEventPropertiesEntities() {
        return eventPropertiesEntities;
    }

    public List<UserPropertiesEntity> getUserPropertiesEntities() {
        return userPropertiesEntities;
    }

    /**
     * Common path for public-property changes: tags the current property's JSON with a fresh
     * commit id, saves it, appends it to the list and requests an immediate upload.
     */
    private void realUpdatePublicProperties() {
        PackageManager packageManager = PackageManager.getInstance();
        PublicPropertiesEntity publicPropertiesEntity;
        // The advance and the read share the lock the uploader takes for its own advance, so each
        // snapshot gets its own commit id.
        synchronized (PackageManager.LOCK) {
            packageManager.updateCurrentCommitId();
            publicPropertiesEntity = new PublicPropertiesEntity(packageManager.getCurrentCommitId(), publicProperty.toJson().toString(), System.currentTimeMillis());
        }
        // The insert runs outside the lock; a failure is only logged, and the entity is still kept
        // in memory.
        long insert = Database.getInstance().getDao().addPublicProperty(publicPropertiesEntity);
        if (insert <= 0) {
            LogUtil.w(TAG, "Insert dynamic property failed.");
        }
        publicPropertiesEntities.add(publicPropertiesEntity);
        WorkHandler.getInstance().startAutoUploadNewestEvents(0L, false);
    }
}
