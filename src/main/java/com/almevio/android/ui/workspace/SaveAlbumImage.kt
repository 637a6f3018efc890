/*
 * Saves an image to the album and passes a check that reads whether the engine is current.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.graphics.Bitmap

internal suspend fun saveBitmapToAlbum(
        context: Context,
        image: Bitmap,
        engine: MobileCheckinCloudEngine?
) = MobileCheckinPoster.album(context, image) { engine.isCurrent() }
