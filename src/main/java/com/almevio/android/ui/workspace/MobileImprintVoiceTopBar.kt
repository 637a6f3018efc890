/*
 * Top bar with an empty title and only a back button. Pressing the button runs stop with the whole
 * voice state, then calls onDismiss, so recognition is wound down before control goes back to the
 * caller.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.almevio.android.utils.SpeechRecognitionHelper
import com.almevio.android.utils.TokenManager

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MobileImprintVoiceTopBar(
    onDismiss: () -> Unit,
    speech: SpeechRecognitionHelper,
    owner: String,
    tokens: TokenManager,
    active: MutableState<Boolean>,
    phase: MutableState<String>,
    recognized: State<String>,
    raw: MutableState<String>,
    text: MutableState<String>
) {
    TopAppBar(
        title = { },
        navigationIcon = {
            IconButton(onClick = {
                stop(speech, owner, tokens, active, phase, recognized, raw, text)
                onDismiss()
            }) {
                // The content description gives the back icon an accessibility label for screen
                // readers.
                Icon(Icons.Default.ArrowBack, contentDescription = "返回")
            }
        }
    )
}
