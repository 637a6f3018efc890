/*
 * Selector that returns a photo's src, the string that the selection lists store.
 */
package com.almevio.android.ui.workspace

private object MobileImprintPhotoSrc : (MobileImprintTimelinePhoto) -> String {
    override fun invoke(photo: MobileImprintTimelinePhoto): String = photo.src
}
