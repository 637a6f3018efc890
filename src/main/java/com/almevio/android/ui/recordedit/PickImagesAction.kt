/*
 * Starts the multiple photo picker with a request limited to images; the chosen Uris come back
 * through the result callback the launcher was registered with, not through this class.
 */
package com.almevio.android.ui.recordedit

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

/** Launches the multiple-image photo picker, restricted to images only. */
internal class PickImagesAction(
    private val multiplePhotoPickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
) : () -> Unit {
    override fun invoke() {
        multiplePhotoPickerLauncher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }
}
