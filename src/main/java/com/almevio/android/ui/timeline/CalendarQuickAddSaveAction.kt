/*
 * Saves a quick-add entry. When invoked with non-blank content and no save already running, it
 * launches a coroutine that builds a TimeRecord for displayDate and stores it through
 * RecordRepository. Results go back only through the shared states and onSuccess.
 */
package com.almevio.android.ui.timeline

import android.content.Context
import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.repository.RecordRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CalendarQuickAddSaveAction(
    private val scope: CoroutineScope,
    private val contentState: MutableState<String>,
    private val isSavingState: MutableState<Boolean>,
    private val errorMsgState: MutableState<String?>,
    private val context: Context,
    private val displayDate: Date,
    private val initialStartMinutes: Int,
    private val endMinutes: Int,
    private val selectedTagState: MutableState<String>,
    private val onSuccess: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Blank content or a save already in flight makes the call a no-op.
        if (contentState.value.isNotBlank() && !isSavingState.value) {
            // The flag is set before launching, so a second tap does not start a second save.
            isSavingState.value = true
            errorMsgState.value = null
            scope.launch {
                try {
                    val repo = RecordRepository(context)
                    // Locale.US keeps the yyyy-MM-dd digits ASCII whatever the device locale is.
                    val dateStr = SimpleDateFormat(
                        "yyyy-MM-dd",
                        Locale.US,
                    ).format(displayDate)
                    // Start and end are both built on displayDate and differ only in their minute
                    // values.
                    val recordedAt = buildQuickAddIso(displayDate, initialStartMinutes)
                    val endedAt = buildQuickAddIso(displayDate, endMinutes)
                    // A blank tag gives an empty list; otherwise the tag becomes a single-element
                    // list, for example "work" becomes ["work"].
                    val tags = listOfNotNull(selectedTagState.value.ifBlank { null })
                    val result = repo.createRecord(
                        TimeRecord(
                            date = dateStr,
                            content = contentState.value.trim(),
                            tags = tags,
                            startTime = recordedAt,
                            endTime = endedAt,
                        ),
                    )
                    // Failures returned in the Result and exceptions thrown outside it both set
                    // the error and clear the saving flag.
                    result.onSuccess {
                        isSavingState.value = false
                        onSuccess()
                    }.onFailure { exception ->
                        errorMsgState.value = exception.message ?: "保存失败"
                        isSavingState.value = false
                    }
                } catch (e: Exception) {
                    errorMsgState.value = e.message ?: "保存失败"
                    isSavingState.value = false
                }
            }
        }
    }
}
