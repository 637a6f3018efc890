/*
 * Shows a dialog with one text field where the user types input and then confirms or cancels it.
 * Its state lives in remembered Compose variables: the input text, a parsing flag, and the last AI
 * parse result or error message. Pressing the keyboard's Done action sends the text and the
 * current timestamp to the repository's parser on a coroutine tied to this composition, and any
 * error message appears below the field. The confirm button returns the raw text and is disabled
 * while a parse runs. The AI button only shows a toast.
 */
package com.almevio.android.ui.home

import android.widget.Toast

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.almevio.android.data.model.AIVoiceParseResponse
import com.almevio.android.data.repository.RecordRepository

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

@Composable
fun VoiceInputDialog(
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
    recordRepository: RecordRepository
) {
    val requester = remember { FocusRequester() }
    val context = LocalContext.current
    // Coroutines launched from this scope are cancelled when the dialog leaves composition.
    val scope = rememberCoroutineScope()
    var inputText by remember { mutableStateOf("") }
    var isParsing by remember { mutableStateOf(false) }
    var aiResult by remember { mutableStateOf<AIVoiceParseResponse?>(null) }
    var aiError by remember { mutableStateOf<String?>(null) }

    // Sends the current input to the AI parser unless it is blank or a parse is already running
    fun triggerParse() {
        // The guard reads isParsing before the coroutine starts, and the coroutine sets it to true
        // only once it runs.
        if (inputText.isNotBlank() && !isParsing) {
            scope.launch {
                isParsing = true
                aiError = null
                // Clearing both values first means a new parse never shows an outcome left over
                // from an earlier attempt.
                aiResult = null
                try {
                    // The pattern gives local time with milliseconds and a zone offset, such as
                    // +02:00, or Z when the offset is zero.
                    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault())
                    val dateString = formatter.format(Date())
                    val result = recordRepository.parseVoiceInput(inputText, dateString)
                    result.onSuccess {
                        aiResult = it
                    }.onFailure {
                        aiError = it.message
                    }
                } catch (e: Exception) {
                    aiError = e.message
                }
                // This line is reached after success and after either failure path, so the confirm
                // button is enabled again.
                isParsing = false
            }
        }
    }

    // Typing in the field never starts a parse; only the keyboard's Done action does.
    val onDone = { _: KeyboardActionScope ->
        triggerParse()
    }
    // Editing after a successful parse discards both the result and the error. While only an error
    // is shown, typing leaves it on screen.
    val onInputChange = { it: String ->
        inputText = it
        if (aiResult != null) {
            aiResult = null
            aiError = null
        }
    }
    val onToastNotAvailable = {
        Toast.makeText(
            context,
            "\u8be5\u7248\u672c AI \u529f\u80fd\u8fd8\u5728\u5ba1\u6838\u4e2d\uff0c\u9884\u8ba1\u4e0b\u4e2a\u7248\u672c\u4e0a\u7ebf",
            Toast.LENGTH_LONG
        ).show()
    }

    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            color = Color.White
        ) {
            Column(modifier = Modifier.padding(20.dp)) {
                OutlinedTextField(
                    value = inputText,
                    onValueChange = onInputChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(requester),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = onDone)
                )
                // The Unit key runs this once, giving the field focus when the dialog opens; inside the
                // dialog's content, so the field holding the requester is already composed.
                LaunchedEffect(Unit) {
                    requester.requestFocus()
                }
                // Nothing is drawn when the stored message is null, which includes failures whose
                // exception carries no message.
                aiError?.let {
                    Text(text = it, color = MaterialTheme.colorScheme.error)
                }
                Row {
                    TextButton(onClick = onToastNotAvailable) {
                        Text("AI")
                    }
                    TextButton(onClick = onDismiss) {
                        Text("\u53d6\u6d88")
                    }
                    // This passes the typed text, not the parse result, to the caller.
                    TextButton(onClick = { onConfirm(inputText) }, enabled = !isParsing) {
                        Text("\u786e\u5b9a")
                    }
                }
            }
        }
    }
}
