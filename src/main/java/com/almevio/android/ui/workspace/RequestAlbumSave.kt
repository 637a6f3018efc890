/*
 * Callback that starts saving the poster to the album. Below Android Q it only asks for storage
 * write permission through the launcher. On Q and later it calls saveAlbum directly with all the
 * shared state.
 */
package com.almevio.android.ui.workspace

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class RequestAlbumSave(
        private val permission: ManagedActivityResultLauncher<String, Boolean>,
        private val state: MobileCloudCheckinState,
        private val scope: CoroutineScope,
        private val bitmap: MutableState<Bitmap?>,
        private val action: MutableState<Boolean>,
        private val engine: MobileCheckinCloudEngine?,
        private val context: Context,
        private val saved: MutableState<Boolean>,
        private val error: MutableState<String?>
) : () -> Unit {
        override fun invoke() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Only the request is made here. The launcher's result callback receives
                        // the Boolean outcome of the grant.
                        permission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                        // No permission request is made on Q and later.
                        saveAlbum(state, scope, bitmap, action, engine, context, saved, error)
                }
        }
}
