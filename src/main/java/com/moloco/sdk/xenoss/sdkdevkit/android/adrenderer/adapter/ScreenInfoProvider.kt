/*
 * Suspending screen-info source, with a factory that returns the activity-backed implementation
 * typed as the interface.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.adapter

import android.app.Activity

fun interface ScreenInfoProvider {
    suspend operator fun invoke(): ScreenInfo
}

fun createActivityScreenInfoProvider(activity: Activity): ScreenInfoProvider = ActivityScreenInfoProvider(
    activity = activity
)
