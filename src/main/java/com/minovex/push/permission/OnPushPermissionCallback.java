/*
 * Callback contract for a push-permission request: onResult receives one of the three status codes
 * after the user answers the system dialog, and onError receives any failure raised while
 * requesting.
 */
package com.minovex.push.permission;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface OnPushPermissionCallback {
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionStatus {
    }
 
    /**
     * 已拥有权限
     */
    public static final int STATUS_HAD = 0;
    /**
     * 同意
     */
    public static final int STATUS_ALLOW = 1;
    /**
     * 拒绝
     */
    public static final int STATUS_REFUSE = 2;
 
    /**
     * 当用户点击系统弹窗后回调
     */
    void onResult(@PermissionStatus int status);
 
    /**
     * 权限请求出错时回调
     */
    void onError(Throwable t);
}
