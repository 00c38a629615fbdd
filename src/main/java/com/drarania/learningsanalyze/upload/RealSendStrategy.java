/*
 * Combines five send strategies by logical OR: an event needs upload, or needs its commit id
 * merged, as soon as any one strategy says so. Strategies are asked in the order the constructor
 * adds them, and asking stops at the first true. A single shared instance holds the list.
 */
package com.drarania.learningsanalyze.upload;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class RealSendStrategy implements SendStrategy{
    private final List<SendStrategy> strategies = new ArrayList<>();

    private static class InstanceHolder {
        private final static RealSendStrategy instance = new RealSendStrategy();
    }

    public static RealSendStrategy getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Order decides which strategies are evaluated before the first true short-circuits the rest.
     */
    private RealSendStrategy() {
        strategies.add(new SendWithEventType());
        strategies.add(new SendWithIntervals());
        strategies.add(new SendWithStorageNum());
        strategies.add(new SendWithNetState());
        strategies.add(new SendWithInBackground());
    }

    @Override
    public boolean isNeedUpload(Bundle localEvent) {
        boolean needSend = false;
        // Returns false only after every strategy has answered false.
        for (SendStrategy sendStrategy : strategies) {
            if (sendStrategy.isNeedUpload(localEvent)) {
                needSend = true;
                break;
            }
        }
        return needSend;
    }

    @Override
    public boolean isMergeCommitId(Bundle localEvent) {
        boolean needMerge = false;
        for (SendStrategy sendStrategy : strategies) {
            // Merge decisions use the same first-true rule as isNeedUpload.
            if (sendStrategy.isMergeCommitId(localEvent)) {
                needMerge = true;
                break;
            }
        }
        return needMerge;
    }
}
