/*
 * Passes a bitmap to MobileCheckinPoster.album, with a callback built from the tokens and owner,
 * and returns the resulting Uri.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.almevio.android.utils.TokenManager

fun saveAlbum(context: Context, image: Bitmap, tokens: TokenManager, owner: String): Uri {
    return MobileCheckinPoster.album(context, image, albumCallback(tokens, owner))
}
