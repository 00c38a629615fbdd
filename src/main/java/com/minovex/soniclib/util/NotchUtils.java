/*
 * Reports display cutout (notch) geometry for an Activity and switches its window into a cutout
 * layout mode. From Android P on, it reads DisplayCutout safe insets from the decor view's root
 * window insets. Below P, isNotchScreen falls back to four vendor-specific reflective and resource
 * probes, whose results go into static fields that getSafeArea later returns. On P and above,
 * isNotchScreen reports a notch only when the window uses a cutout mode that initDisCutout sets,
 * so initDisCutout is expected to run first. Each query method catches Exception and Error and
 * falls back to 0 or false.
 */
package com.minovex.soniclib.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class NotchUtils {

    /**
     * When true, isNotch(activity) returns the stored isNotch flag without running any probe.
     */
    private static boolean notchChecked = false;
    private static boolean isNotch = false;
    /**
     * Pixel size written by the pre-P vendor probes and read back by getSafeArea below P; it stays
     * 0 until a probe stores a size.
     */
    private static int notchSize = 0;

    //get notch screen heigth.
    private static int getNotchSize() {
        // Holds whatever the last isNotch probe stored, so below P it is non-zero only after
        // isNotchScreen has run on that device.
        return notchSize;
    }

    /**
     * 异形屏区域
     * area: 0.top 1.bottom  2.left  3.right
     */
    public static int getSafeArea(int area, Activity activity) {
        // Below P the area argument is ignored and the stored probe size is returned for every
        // side. From P on, an area outside 0 to 3, a missing window or decor view, or no cutout
        // all leave the result at 0.
        int ret = 0;
        if (activity == null) {
            return ret;
        }
        // Error is caught as well as Exception, so a linkage failure on an unusual device also
        // reports 0 instead of crashing.
        try {
            //9.0+
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return getNotchSize();
            }
            Window window = activity.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    // Root insets are null until the decor view is attached to a window, so
                    // calling this too early in the Activity lifecycle returns 0.
                    WindowInsets windowInsets = decorView.getRootWindowInsets();
                    if (windowInsets != null) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout != null) {
                            switch (area) {
                                case 0:
                                    ret = displayCutout.getSafeInsetTop();
                                    break;
                                case 1:
                                    ret = displayCutout.getSafeInsetBottom();
                                    break;
                                case 2:
                                    ret = displayCutout.getSafeInsetLeft();
                                    break;
                                case 3:
                                    ret = displayCutout.getSafeInsetRight();
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static float getStateBarHeight(Activity activity) {
        // Returns only the top safe inset of the cutout, in pixels, as a float; it is 0 below P or
        // on a screen without a cutout, and unlike getSafeArea it does not fall back to the probed
        // size.
        float ret = 0f;
        if (activity == null) {
            return ret;
        }
        try {
            //9.0+
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Window window = activity.getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        WindowInsets windowInsets = decorView.getRootWindowInsets();
                        if (windowInsets != null) {
                            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                            if (displayCutout != null) {
                                ret = displayCutout.getSafeInsetTop();
                            }
                        }
                    }
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 异形屏适配
     */
    public static void initDisCutout(Activity activity) {
        // Does nothing below P, because the cutout layout modes only exist from P on.
        if (activity == null) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // Window attributes are changed on the main thread; from any other thread the change is
        // posted to the main looper and applied later, not before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setCutOutWindow(activity);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setCutOutWindow(activity);
                }
            });
        }
    }

    //异形屏检查
    private static boolean isNotch(Activity activity) {
        // Probes run in a fixed order and stop at the first one that reports a notch. Each probe
        // overwrites isNotch, and a probe can store notchSize even when its flag comes out false,
        // so the size is not proof of a notch.
        if (notchChecked) {
            return isNotch;
        }

        try {
            ClassLoader classLoader = activity.getClassLoader();
            //华为
            try {
                Class hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method hasNotchInScreen = hwNotchSizeUtil.getMethod("hasNotchInScreen");
                isNotch = (boolean) hasNotchInScreen.invoke(hwNotchSizeUtil);

                Method getSize = hwNotchSizeUtil.getMethod("getNotchSize");
                int[] sizes = (int[]) getSize.invoke(hwNotchSizeUtil);
                // Stores the second element of the array returned by getNotchSize as the notch
                // size.
                notchSize = sizes[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isNotch) {
                return true;
            }

            //小米
            try {
                // A system property value of 1 marks a notch; a missing property yields the
                // default 0, meaning no notch.
                isNotch = SystemPropertyReader.getIntProperty("ro.miui.notch", 0) == 1;
                int resourceId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
                if (resourceId > 0) {
                    notchSize = activity.getResources().getDimensionPixelSize(resourceId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isNotch) {
                return true;
            }

            //oppo
            try {
                PackageManager packageManager = activity.getPackageManager();
                isNotch = packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                // This probe stores the status bar height dimension as the notch size.
                int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    notchSize = activity.getResources().getDimensionPixelSize(resourceId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isNotch) {
                return true;
            }

            //vivo
            try {
                Class ftFeature = classLoader.loadClass("android.util.FtFeature");
                Method[] methods = ftFeature.getDeclaredMethods();
                if (methods != null) {
                    for (int i = 0; i < methods.length; i++) {
                        Method method = methods[i];
                        if (method != null) {
                            if (method.getName().equalsIgnoreCase("isFeatureSupport")) {
                                // Invokes the first declared method named isFeatureSupport,
                                // matched case-insensitively, with the flag 0x00000020, and takes
                                // its boolean result as the notch flag.
                                isNotch = (boolean) method.invoke(ftFeature, 0x00000020);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isNotch) {
                // This probe yields no size of its own, so the size is set to the fixed value 81.
                notchSize = 81;
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when no probe matched, so this returns false unless an outer exception left an
        // earlier value in place.
        return isNotch;
    }

    // 是否刘海屏(可行)
    public static boolean isNotchScreen(Activity activity) {
        // From R on, a notch counts only in SHORT_EDGES or ALWAYS mode, and only when there is a
        // top waterfall inset or a top safe inset above 0. From P to Q, only SHORT_EDGES mode
        // counts, with a top safe inset above 0. Below P the vendor probes decide.
        boolean ret = false;
        if (activity == null) {
            return ret;
        }
        try {
            //9.0+
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Window window = activity.getWindow();
                if (window != null) {
                    //11.0+
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (window.getAttributes().layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES ||
                                window.getAttributes().layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS) {
                            View decorView = window.getDecorView();
                            if (decorView != null) {
                                WindowInsets windowInsets = decorView.getRootWindowInsets();
                                if (windowInsets != null) {
                                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                                    if (displayCutout != null) {
                                        // A waterfall inset counts only when it is not Insets.NONE
                                        // and its top edge is above 0, so a bottom-only waterfall
                                        // does not mark a notch.
                                        if ((displayCutout.getWaterfallInsets() != Insets.NONE && displayCutout.getWaterfallInsets().top > 0)
                                                || displayCutout.getSafeInsetTop() > 0) {
                                            ret = true;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        //9.0+

                        if (window.getAttributes().layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
                            // Any mode other than SHORT_EDGES, including the default mode, returns
                            // false before the cutout is inspected.
                            return false;
                        }
                        View decorView = window.getDecorView();
                        if (decorView != null) {
                            WindowInsets windowInsets = decorView.getRootWindowInsets();
                            if (windowInsets != null) {
                                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                                if (displayCutout != null && displayCutout.getSafeInsetTop() > 0) {
                                    ret = true;
                                }
                            }
                        }
                    }
                }

            } else {
                ret = isNotch(activity);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Picks ALWAYS from R on, since that constant only exists from R; for P and Q it uses
     * SHORT_EDGES. Both are modes that isNotchScreen accepts on the matching versions.
     */
    private static void setCutOutWindow(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            //9.0+
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Window window = activity.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams layoutParams =
                            window.getAttributes();
                    if (layoutParams != null) {
                        //11.0+
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                        } else {
                            layoutParams.layoutInDisplayCutoutMode
                                    = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        }
                        // Changes to the LayoutParams object take effect only once it is passed
                        // back through setAttributes.
                        window.setAttributes(layoutParams);
                    }
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the hidden SystemProperties getInt method once by reflection and keeps it in a
     * static field for later calls. If the class lookup fails, the field stays null and the next
     * call tries again.
     */
    private static class SystemPropertyReader {
        private static Method method = null;

        static int getIntProperty(String key, int def) {
            try {
                if (method == null) {
                    Class<?> systemPropertiesClass = Class
                            .forName("android.os.SystemProperties");
                    Method[] methods = systemPropertiesClass.getMethods();
                    for (Method candidate : methods) {
                        // The loop keeps the public getInt(key, def); any failure returns def.
                        if (candidate.getName().equals("getInt")) {
                            method = candidate;
                        }
                    }
                }
                // The lookup is static, so the target is null; the boxed result is unboxed to an
                // int. If no getInt method was found, the null method throws here and def is
                // returned.
                return (Integer) method.invoke(null, key, def);
            } catch (Exception e) {
                e.printStackTrace();
                return def;
            }
        }
    }
}
