// Stand-in for Amazon Publisher Services' bid request (com.amazon.device.ads.DTBAdRequest): with
// APS initialized and a slot set, it bids for the slots; otherwise it fails. Callbacks come on the
// main thread. No network.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {

    private final List<DTBAdSize> mSizes = new ArrayList<>();

    public void setSizes(DTBAdSize... sizes) {
        mSizes.clear();
        mSizes.addAll(Arrays.asList(sizes));
    }

    public void loadAd(final DTBAdCallback callback) {
        final boolean hasSlot = !mSizes.isEmpty() && !TextUtils.isEmpty(mSizes.get(0).getSlotUUID());
        final boolean initialized = AdRegistration.isInitialized();
        final List<DTBAdSize> sizes = new ArrayList<>(mSizes);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (initialized && hasSlot) {
                callback.onSuccess(new DTBAdResponse(sizes));
            } else {
                callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR,
                        initialized ? "no slot" : "APS not initialized"));
            }
        });
    }
}
