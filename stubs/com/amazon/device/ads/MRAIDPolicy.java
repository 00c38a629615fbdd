// Stand-in for Amazon Publisher Services' MRAID policy (com.amazon.device.ads.MRAIDPolicy).
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
