/*
 * Reads the real, full-size metrics of an activity's display and packs them into a ScreenInfo with
 * pixel sizes, dp sizes, density dpi and the px-per-dp ratio. On API 30 and later the activity's
 * own display is used, and on earlier versions the WindowManager's default display is used.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.adapter

import android.app.Activity
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.pxToDp

class ActivityScreenInfoProvider(
    private val activity: Activity,
) : ScreenInfoProvider {
    override suspend fun invoke(): ScreenInfo {
        // If no display or WindowManager is found, the safe calls skip filling, and the result
        // carries whatever this freshly constructed object holds.
        val metrics = DisplayMetrics()

        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display?.getRealMetrics(metrics)
        } else {
            ContextCompat.getSystemService(activity, WindowManager::class.java)
                ?.defaultDisplay
                ?.getRealMetrics(metrics)
        }

        return ScreenInfo(
            widthPx = metrics.widthPixels,
            heightPx = metrics.heightPixels,
            widthDp = metrics.widthPixels.pxToDp(metrics.density),
            heightDp = metrics.heightPixels.pxToDp(metrics.density),
            dpi = metrics.densityDpi,
            pxRatio = metrics.density
        )
    }
}
