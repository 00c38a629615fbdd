/*
 * Uploads stored analytics events in batches that share a commit id. The two public entry points
 * check connectivity, then on the single upload thread take the smallest commit id among new or
 * history events, split by getUtcZeroTime. If that batch is the one still being filled, they
 * advance the package's current commit id before uploading it. uploadByCommitId serialises the
 * batch's rows together with the public, user and event properties in effect at that commit id.
 * upload gzips, Base64-encodes, signs and posts the result, and handleResponse deletes the batch
 * after a success.
 */
package com.drarania.learningsanalyze.upload;

import android.os.Build;

import com.drarania.analytics.common.NetworkUtils;
import com.drarania.learningsanalyze.Constant;
import com.drarania.learningsanalyze.DebugStats;
import com.drarania.learningsanalyze.LearningsAnalytics;
import com.drarania.learningsanalyze.device.PublicProperty;
import com.drarania.learningsanalyze.inner.PackageManager;
import com.drarania.learningsanalyze.inner.PropertiesManager;
import com.drarania.learningsanalyze.network.RealRequest;
import com.drarania.learningsanalyze.network.RealResponse;
import com.drarania.learningsanalyze.repository.database.AnalyzeDao;
import com.drarania.learningsanalyze.repository.database.Database;
import com.drarania.learningsanalyze.repository.entity.EventEntity;
import com.drarania.learningsanalyze.repository.entity.EventPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.PublicPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.UserPropertiesEntity;
import com.drarania.learningsanalyze.tasks.UploadTaskManager;
import com.drarania.learningsanalyze.tasks.WorkHandler;
import com.drarania.learningsanalyze.util.Base64Util;
import com.drarania.learningsanalyze.util.EncryptUtil;
import com.drarania.learningsanalyze.util.GzipUtil;
import com.drarania.learningsanalyze.util.JsonUtil;
import com.drarania.learningsanalyze.util.LogUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSender {
    private static final String TAG = "EventSender";

    /**
     * Milliseconds the upload thread waits for the post-success deletion before carrying on.
     */
    private static final int DELETE_EVENTS_FROM_DB_OUT_TIME = 5000;
    /**
     * Compared with the UTF-8 byte length of the Base64 text, not with the raw JSON.
     */
    private static final int BODY_OVER_SIZE = 1024 * 1000;

    /**
     * Taken only where hasHistoryEvents is cleared.
     */
    private final static Object LOCK = new Object();

    // 是否含有历史事件
    private boolean hasHistoryEvents = true;

    /**
     * Built once by getHeaderMap and reused for every later request.
     */
    Map<String, String> header;

    private EventSender() {
    }

    private static class InstanceHolder {
        private static final EventSender instance = new EventSender();
    }

    public static EventSender getInstance() {
        return EventSender.InstanceHolder.instance;
    }

    /**
     * Uploads one batch of new events per call; another call is needed to send the next batch.
     */
    public void realUploadNewestEvents() {
        if (!NetworkUtils.isNetworkValid(LearningsAnalytics.getInstance().getContext())) {
            LogUtil.d(TAG, "Network is not valid, stop upload when UploadNewestEvents");
            return;
        }
        UploadTaskManager.getInstance().runTask(() -> {
            long commitId = 0;

            // The min-id query and the possible bump of the current commit id run under
            // PackageManager.LOCK, so they act as one step toward any other code that synchronizes
            // on that lock.
            synchronized (PackageManager.LOCK) {

                AnalyzeDao analyzeDao = Database.getInstance().getDao();
                try {
                    // A failed query leaves commitId at 0, which the check below treats as having
                    // no events.
                    commitId = analyzeDao.queryNewEventsMinCommitId(LearningsAnalytics.getInstance().getUtcZeroTime());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                if (commitId <= 0) {
                    LogUtil.d(TAG, "has no events. when UploadNewestEvents.");
                    return;
                }

                LogUtil.d(TAG, "realUploadNewestEvent. commitId = " + commitId);

                // The oldest pending batch can be the open one. For example, with current id 7 and
                // min id 7, the current id is advanced so that new events go to a later batch
                // while batch 7 is sent.
                if (commitId >= PackageManager.getInstance().getCurrentCommitId()) {
                    LogUtil.d(TAG, "upload commitId equals current commitId, current commitId increase.");
                    PackageManager.getInstance().updateCurrentCommitId();
                }
            }

            // Called outside the lock, so the database and network work does not hold
            // PackageManager.LOCK.
            uploadByCommitId(commitId);
        });

    }

    /**
     * Same flow as realUploadNewestEvents, but for history events. When none are found,
     * hasHistoryEvents is cleared, and nothing in this class sets it back to true.
     */
    public void realUploadHistoryEvents() {

        if (!NetworkUtils.isNetworkValid(LearningsAnalytics.getInstance().getContext())) {
            LogUtil.d(TAG, "Network is not valid, stop upload when UploadHistoryEvents");
            return;
        }

        UploadTaskManager.getInstance().runTask(() -> {
            long commitId = 0;

            synchronized (PackageManager.LOCK) {

                AnalyzeDao analyzeDao = Database.getInstance().getDao();
                try {
                    commitId = analyzeDao.queryHistoryEventsMinCommitId(LearningsAnalytics.getInstance().getUtcZeroTime());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                if (commitId <= 0) {
                    synchronized (LOCK){
                        LogUtil.d(TAG, "has no events. stop upload history events.");
                        hasHistoryEvents = false;
                    }
                    return;
                }

                if (commitId >= PackageManager.getInstance().getCurrentCommitId()) {
                    LogUtil.d(TAG, "upload commitId equals current commitId, current commitId increase.");
                    PackageManager.getInstance().updateCurrentCommitId();
                }
            }

            LogUtil.d(TAG, "realUploadHistoryEvents. commitId = " + commitId);

            uploadByCommitId(commitId);
        });

    }

    /**
     * Read without taking LOCK.
     */
    public boolean getHasHistoryEvents() {
        return hasHistoryEvents;
    }

    /**
     * Runs on the upload thread. A null or empty query result ends the call with nothing sent and
     * nothing deleted.
     */
    private void uploadByCommitId(long commitId) {
        if (LogUtil.isShowLog()) {
            LogUtil.d(TAG, "uploadByCommitId commitId = " + commitId);
        }
        List<EventEntity> list = null;
        try {
            list = Database.getInstance().getDao().queryEvents(commitId);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if (LogUtil.isShowLog()) {
            DebugStats.get().statsUploadInfo(list != null && !list.isEmpty() ? list.size() : 0);
        }

        if (list == null || list.isEmpty()) {

            if (LogUtil.isShowLog()) {
                LogUtil.d(TAG, "events is empty.");
            }

            return;
        }

        JSONArray jsonArray = new JSONArray();
        // Rows whose toJson returns null are left out of the payload, but they are still counted
        // in the debug stats.
        for (EventEntity item : list) {
            JSONObject jsonObject = EventEntity.toJson(item);
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }

            if (LogUtil.isShowLog()) {
                DebugStats.get().statsEvent(item);
            }
        }

        // If no row could be serialised, nothing is sent and the rows stay in the database.
        if (jsonArray.length() == 0) {
            LogUtil.d(TAG, "events is empty when upload.");
            return;
        }

        JSONObject body = new JSONObject();
        // If a put throws JSONException, the partly filled body is still uploaded below.
        try {
            JSONObject property = getPublicProperties(commitId);
            body.put("property", property);
            body.put("events", jsonArray);
            body.put("user_property", getUserProperties(commitId));
            body.put("event_property", getEventProperties(commitId));

        } catch (JSONException e) {
            LogUtil.printStackTrace(e);
        }

        if (LogUtil.isShowLog()) {
            //将body转为字符串并且换行打印
            JsonUtil.printJson(TAG, body.toString(), "body");
        }

        // eventCount is the number of serialised rows, and handleResponse compares it with the
        // number of rows deleted.
        upload(body.toString(), commitId, jsonArray.length());
    }

    /**
     * Runs synchronously on the calling thread, from compression through the network post and
     * deletion.
     */
    private void upload(String body, long commitId, int eventCount) {
        long time = System.currentTimeMillis();

        // gzip 压缩后再进行 Base64 编码
        String encodedBody = Base64Util.encodeToString(GzipUtil.compress(body));

        if (LogUtil.isShowLog()) {
            LogUtil.d(TAG, "eventCount : " + eventCount + "   body size = " + encodedBody.getBytes(StandardCharsets.UTF_8).length);
        }

        // Bodies of 1,024,000 bytes or more are not sent. The events under this commit id are
        // deleted, so the next upload moves on to the next commit id.
        if (encodedBody.getBytes(StandardCharsets.UTF_8).length >= BODY_OVER_SIZE) {
            if (LogUtil.isShowLog()) {
                LogUtil.w(TAG, "body overSize = " + encodedBody.getBytes(StandardCharsets.UTF_8).length);
            }
            Database.getInstance().getDao().deleteEvents(commitId);
            return;
        }
        // Dev mode sends to the debug endpoint; otherwise the regular event endpoint is used.
        String baseUrl = LearningsAnalytics.getInstance().getDevMode()
                ? "https://events.example/v1/debug-event"
                : "https://events.example/v1/event";
        RealRequest request = new RealRequest.Builder()
                .setBaseUrl(baseUrl)
                .setHeaderMap(getHeaderMap())
                .setQueryMap(getQueryMap(encodedBody))
                .setBody(encodedBody)
                .build();

        // Blocks until the request completes. The commit id is attached to the response so
        // handleResponse knows which batch to delete.
        RealResponse response = request.postData();
        response.commitId = commitId;

        if (response.code == Constant.RESPONSE_CODE_SUCCESS) {
            if (LogUtil.isShowLog()) {
                DebugStats.get().statsUploadSuccesEvent(eventCount);
            }
        }

        handleResponse(response, eventCount);

        if (LogUtil.isShowLog()) {
            LogUtil.d(TAG, "upload :" + (System.currentTimeMillis() - time));
        }
    }

    /**
     * On any code other than success nothing is deleted, so the same commit id is the smallest
     * again and is retried on the next upload.
     */
    private void handleResponse(RealResponse response, int eventCount) {
        if (LogUtil.isShowLog()) {
            LogUtil.d(TAG, "upload result. commitId = " + response.commitId + " response code = " + response.code);
        }
        if (response.code == Constant.RESPONSE_CODE_SUCCESS) {

            // The deletion runs on WorkHandler's thread while the upload thread blocks on the
            // latch. After 5000 ms it continues whether or not the rows are gone.
            final CountDownLatch latch = new CountDownLatch(1);
            WorkHandler.getInstance().runTask(() -> {
                AnalyzeDao analyzeDao = Database.getInstance().getDao();
                int count = analyzeDao.deleteEvents(response.commitId);
                // deleteEvents removes every row with this commit id, including unserialised ones.
                // For example, 10 rows with 1 skipped gives eventCount 9 and count 10, which logs
                // num = 1.
                if (count != eventCount) {
                    LogUtil.w(TAG, "Has lost events. num = " + (count - eventCount));
                }
                latch.countDown();
            });

            try {
                latch.await(DELETE_EVENTS_FROM_DB_OUT_TIME, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * App version and bundle id are read only on the first call, so later changes are not
     * reflected in the headers.
     */
    private Map<String, String> getHeaderMap() {
        if (header != null) {
            return header;
        }
        PublicProperty publicProperty = PropertiesManager.getInstance().getPublicProperty();
        header = new HashMap<>();
        header.put("production-id", LearningsAnalytics.getInstance().getProductionId());
        header.put("app-version", publicProperty.getAppVersion());
        // Format is "android/<OS release> <bundle id>/<app version>".
        header.put("user-agent", "android/" + Build.VERSION.RELEASE + " " + publicProperty.getBundleId() + "/" + publicProperty.getAppVersion());

        return header;
    }

    private Map<String, String> getQueryMap(String body) {
        Map<String, String> queryMap = new HashMap<>();
        // MD5 of the exact Base64 text sent as the body, followed by the secret, so the body must
        // not change after this point.
        queryMap.put("signature", EncryptUtil.toMd5(body + LearningsAnalytics.getInstance().getSecret()));
        queryMap.put("key_id", LearningsAnalytics.getInstance().getKeyId());

        return queryMap;
    }

    /**
     * Scans from the end and takes the first entry whose commit id is at or below the batch's. For
     * example, ids 2, 5, 9 with batch 6 picks 5. If nothing matches, the current public property
     * is used instead.
     */
    private JSONObject getPublicProperties(long commitId) {
        List<PublicPropertiesEntity> list = PropertiesManager.getInstance().getPublicPropertiesEntities();
        PublicPropertiesEntity entity = null;

        if (list != null && !list.isEmpty()) {
            for (int i = list.size() - 1; i >= 0; i--) {
                entity = list.get(i);
                final long entityCommitId = entity.getCommitId();
                if (entityCommitId <= commitId) {
                    break;
                }

                // Cleared on each miss, so a scan that finds no match ends with null.
                entity = null;
            }
        }

        if (entity == null) {
            LogUtil.w(TAG, "Can not get dynamic properties.");
            PublicProperty property = PropertiesManager.getInstance().getPublicProperty();
            return property.toJson();
        }

        try {
            // The entity's key holds serialised JSON; a parse failure sends an empty object.
            return new JSONObject(entity.getKey());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Uses the same backward scan as getPublicProperties; with no match it returns an empty object
     * instead of a fallback.
     */
    private JSONObject getUserProperties(long commitId) {
        List<UserPropertiesEntity> userPropertiesEntityList = PropertiesManager.getInstance().getUserPropertiesEntities();
        UserPropertiesEntity entity = null;

        if (userPropertiesEntityList != null && !userPropertiesEntityList.isEmpty()) {
            for (int i = userPropertiesEntityList.size() - 1; i >= 0; i--) {
                entity = userPropertiesEntityList.get(i);
                final long entityCommitId = entity.getCommitId();
                if (entityCommitId <= commitId) {
                    break;
                }

                entity = null;
            }
        }

        return entity == null ? new JSONObject() : entity.toJson();
    }

    /**
     * Uses the same backward scan; with no match it returns an empty object.
     */
    private JSONObject getEventProperties(long commitId) {
        List<EventPropertiesEntity> eventPropertiesEntityList = PropertiesManager.getInstance().getEventPropertiesEntities();
        EventPropertiesEntity entity = null;

        if (eventPropertiesEntityList != null && !eventPropertiesEntityList.isEmpty()) {
            for (int i = eventPropertiesEntityList.size() - 1; i >= 0; i--) {
                entity = eventPropertiesEntityList.get(i);
                final long entityCommitId = entity.getCommitId();
                if (entityCommitId <= commitId) {
                    break;
                }

                entity = null;
            }
        }

        return entity == null ? new JSONObject() : entity.toJson();
    }

}
