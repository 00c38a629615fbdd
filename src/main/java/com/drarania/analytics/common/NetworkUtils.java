/*
 * Reports whether the device is connected and which network type it is on, keeping the last good
 * type in the static netType cache. getNetworkType fills that cache from getMobileNetworkType, and
 * returns the cached value only while it is one that isNetTypeValid accepts. The broadcast
 * receiver (below API 21) or the network callback (API 21 and up) resets the cache to null on
 * connectivity changes. registerNetworkListener must therefore run for the cache to follow network
 * changes. unregisterNetworkListener removes the same listener instance held in the static fields.
 */
package com.drarania.analytics.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 网络工具
 */
@SuppressWarnings("unused")
public class NetworkUtils {
    /**
     * 打印日志标签
     */
    private static final String TAG = "NetworkUil";
    /**
     * 无网络
     */
    private static final String NO_NETWORK = "no_network";
    /**
     * 网络类型
     */
    private static String netType;
    /**
     * 网络状态变化广播
     */
    private static NetworkChangedBroadcastReceiver netChangedReceiver;
    /**
     * 网络状态变化回调
     */
    private static NetworkChangedCb netChangedCb;

    /**
     * 判断是否有网络
     *
     * @param context 上下文
     * @return true:有网络 false:无网络
     */
    public static boolean isNetworkValid(Context context) {
        // A null context gives true, so an unknown state is reported as connected, as is any
        // failure caught below.
        if (context == null) {
            return true;
        }
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // Connected only when an active network exists and reports isConnected; with no active
            // network the result is false.
            return activeNetInfo != null && activeNetInfo.isConnected();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return true;
    }

    /**
     * 获取网络类型
     *
     * @param context 上下文
     * @return 网络类型 2G/3G/4G/5G/wifi/no_network/unset
     */
    public static String getNetworkType(Context context) {
        // The cached value is reused only if it is 2G/3G/4G/5G/wifi. "no_network" or "unset" are
        // stored but recomputed on the next call. Example: netType "wifi" returns at once, while
        // netType "no_network" makes the next call query ConnectivityManager again.
        if (isNetTypeValid(netType)) {
            return netType;
        }
        netType = getMobileNetworkType(context);
        return netType;
    }

    /**
     * 注册网络状态变化监听器
     *
     * @param context 上下文
     */
    public static void registerNetworkListener(Context context) {
        try {
            // Below API 21 the CONNECTIVITY_ACTION broadcast is used, and from 21 on a
            // NetworkCallback. Either way the listener is created once and kept, so
            // unregisterNetworkListener removes the very object registered here.
            if (Build.VERSION.SDK_INT < 21) {
                if (netChangedReceiver == null) {
                    netChangedReceiver = new NetworkChangedBroadcastReceiver();
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(netChangedReceiver, filter);
            } else {
                if (netChangedCb == null) {
                    netChangedCb = new NetworkChangedCb();
                }
                NetworkRequest request = new NetworkRequest.Builder().build();
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Without a ConnectivityManager nothing is registered, and the cached type is then
                // never cleared by a callback.
                if (manager != null) {
                    manager.registerNetworkCallback(request, netChangedCb);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销网络状态变化监听器
     *
     * @param context 上下文
     */
    public static void unregisterNetworkListener(Context context) {
        // 注销网络状态监听器
        try {
            if (Build.VERSION.SDK_INT < 21) {
                // Nothing was ever created by registerNetworkListener, so there is nothing to
                // remove.
                if (netChangedReceiver == null) {
                    return;
                }
                // Context.unregisterReceiver throws IllegalArgumentException for a receiver that
                // is not currently registered, for example on a second call; the catch below
                // absorbs it.
                context.unregisterReceiver(netChangedReceiver);
            } else {
                if (netChangedCb == null) {
                    return;
                }
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    manager.unregisterNetworkCallback(netChangedCb);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断网络类型是否有效
     *
     * @param netType 网络类型
     * @return true:有效 false:无效
     */
    private static boolean isNetTypeValid(String netType) {
        // Null or empty means nothing has been cached yet, or a listener has just cleared the
        // cache.
        if (TextUtils.isEmpty(netType)) {
            return false;
        }
        return netType.equals("2G")
                || netType.equals("3G")
                || netType.equals("4G")
                || netType.equals("5G")
                || netType.equals("wifi");
    }

    /**
     * 获取网络类型
     *
     * @param context 上下文
     * @return 网络类型 2G/3G/4G/5G/wifi/no_network/unset
     */
    private static String getMobileNetworkType(Context context) {
        // Wi-Fi is checked first. As the code stands, the result is "unset" without a
        // ConnectivityManager, "wifi" for a connected or connecting Wi-Fi link, and "no_network"
        // otherwise.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "unset";
        }

        NetworkInfo wiFiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wiFiInfo != null) {
            NetworkInfo.State state = wiFiInfo.getState();
            // CONNECTING also counts, so a Wi-Fi link still being set up is reported, and cached,
            // as wifi.
            if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                return "wifi";
            }
        }
        cm.getActiveNetworkInfo();
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // 移动网络类型检测未启用
        if (mobileInfo != null && false) {
            NetworkInfo.State state = mobileInfo.getState();
            String subtypeName = mobileInfo.getSubtypeName();
            if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                int subtype = mobileInfo.getSubtype();
                switch (subtype) {
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5G";

                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2G";

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return "3G";

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";

                    default:
                        if (subtypeName == null) {
                            return NO_NETWORK;
                        }
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                                || subtypeName.equalsIgnoreCase("WCDMA")
                                || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            return "3G";
                        }
                        return NO_NETWORK;
                }
            }
        }
        // Reached whenever Wi-Fi is neither connected nor connecting; getNetworkType does not
        // cache this value, so the next call checks again.
        return NO_NETWORK;
    }

    /**
     * 网络状态变化监听器
     */
    private static class NetworkChangedBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any connectivity broadcast clears the cache, so the next getNetworkType call reads
            // the current state.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                netType = null;
            }
        }
    }

    /**
     * 网络状态变化回调
     */
    private static class NetworkChangedCb extends ConnectivityManager.NetworkCallback {

        /**
         * A capability change on a tracked network, a new network and a lost network each clear
         * the cache; the next getNetworkType call rebuilds it.
         */
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            netType = null;
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            netType = null;
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            netType = null;
        }
    }
}
