// Stand-in for Amazon Publisher Services' bid (com.amazon.device.ads.DTBAdResponse): the slots bid
// for.
package com.amazon.device.ads;

import java.util.List;

public class DTBAdResponse {

    private final List<DTBAdSize> mSizes;

    DTBAdResponse(List<DTBAdSize> sizes) {
        mSizes = sizes;
    }
}
