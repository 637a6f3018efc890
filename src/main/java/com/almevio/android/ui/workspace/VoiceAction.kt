/*
 * Turns a speech activity launcher and an error state into a no-argument callback that calls voice
 * with both.
 */
package com.almevio.android.ui.workspace

import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

class VoiceAction(private val speech: ManagedActivityResultLauncher<Intent, ActivityResult>, private val error: MutableState<String>) : () -> Unit {
    override fun invoke() = voice(speech, error)
}
