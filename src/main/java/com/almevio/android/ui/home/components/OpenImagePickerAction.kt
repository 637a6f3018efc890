/*
 * Wraps a photo-picker launcher as a plain no-argument function, so it can be passed wherever a
 * click callback is expected.
 */
package com.almevio.android.ui.home.components

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

private class OpenImagePickerAction(
    private val imagePickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>
) : () -> Unit {
    override fun invoke() {
        // Requests images only; the picked URIs come back as a list through the launcher's own
        // result callback, not from this call.
        imagePickerLauncher.launch(
            PickVisualMediaRequest(mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }
}
