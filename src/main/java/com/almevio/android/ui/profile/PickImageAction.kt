/*
 * Returns a click action that launches the picker for any image type.
 */
package com.almevio.android.ui.profile

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal fun PickImageAction(imagePicker: ManagedActivityResultLauncher<String, Uri?>) =
        {
    imagePicker.launch("image/*")
}
