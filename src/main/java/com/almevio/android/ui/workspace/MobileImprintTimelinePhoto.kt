/*
 * Carries a photo's source string together with its time label and caption.
 */
package com.almevio.android.ui.workspace

data class MobileImprintTimelinePhoto(
    val src: String,
    val timeLabel: String,
    val caption: String,
)
