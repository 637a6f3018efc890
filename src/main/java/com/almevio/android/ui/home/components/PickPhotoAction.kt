/*
 * Callback that opens the system photo picker, limited to images. Before launching, it stores the
 * current token in shared state, so the code that handles the picked URIs can tell which token was
 * active.
 */
package com.almevio.android.ui.home.components

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState

import com.almevio.android.utils.TokenManager

internal class PickPhotoAction(
    private val context: Context,
    private val imagePickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    private val photoOwner: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Remember which account the picked photos belong to before opening the picker
        photoOwner.value = TokenManager(context).getToken()
        // The launcher returns a list of URIs, so one pick may yield several images.
        imagePickerLauncher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
        )
    }
}
