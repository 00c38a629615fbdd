/*
 * Screen size in pixels and dp, with density dpi and px-per-dp ratio.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.adapter

class ScreenInfo(
    val widthPx: Int,
    val heightPx: Int,
    val widthDp: Int,
    val heightDp: Int,
    val dpi: Int,
    val pxRatio: Float,
)
