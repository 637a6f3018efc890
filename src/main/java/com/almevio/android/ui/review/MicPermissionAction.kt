/*
 * Microphone button handler that checks the RECORD_AUDIO runtime permission at click time. If it
 * is granted, speech recognition starts at once; if not, the user is asked through the given
 * launcher. When the permission is missing, this action neither starts listening nor updates
 * hasPermissionState.
 */
package com.almevio.android.ui.review

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.almevio.android.utils.SpeechRecognitionHelper

internal class MicPermissionAction(
    private val context: Context,
    private val speechHelper: SpeechRecognitionHelper,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val hasPermissionState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val permission = Manifest.permission.RECORD_AUDIO
        // The permission is checked on every click rather than cached, so a permission revoked in
        // system settings is noticed.
        val granted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        // Start listening right away if already granted, otherwise ask for the permission
        if (granted) {
            hasPermissionState.value = true
            speechHelper.startListening()
        } else {
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }
}
