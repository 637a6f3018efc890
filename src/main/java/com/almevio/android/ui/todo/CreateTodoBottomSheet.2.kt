package com.almevio.android.ui.todo

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.ui.workspace.MobileScheduleDraft
import com.almevio.android.ui.workspace.MobileScheduleRules
import com.almevio.android.ui.workspace.MobileTaskTagIO
import com.almevio.android.ui.workspace.MobileTaskTagRules
import com.almevio.android.ui.workspace.MobileTodoEditorRules
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Validates the todo form and builds the create request, then saves the tags in the background before confirming.
private fun save(busy: Boolean, ownerId: String,manager:FocusManager,scope:CoroutineScope,titleState:MutableState<String>,captureKey:String,tagNames:MutableState<List<String>>,tagParents:MutableState<List<String>>,weekdayValid:MutableState<Boolean>,repeatEnabled:MutableState<Boolean>,repeatStart:MutableState<String>,repeatDays:MutableState<List<Int>>,repeatDate:MutableState<String>,repeatEnd:MutableState<String>,childrenText:MutableState<String>,tagSelection:MutableState<List<String>>,statusState:MutableState<String>,scheduleDraft:MutableState<MobileScheduleDraft>,locationState:MutableState<String>,reminderState:MutableState<Int>,allDayState:MutableState<Boolean>,estimateState:MutableState<String>,priorityState:MutableState<String>,parentState:MutableState<String?>,preparingState:MutableState<Boolean>,errorState:MutableState<String?>,tagIO:MobileTaskTagIO,onConfirm:(CreateTodoRequest)->Unit,submittedState:MutableState<Boolean>,draftPrefs:SharedPreferences,draftOwnerKey:String,restoredDraftState:MutableState<Boolean>) {
            // When busy is true, nothing is validated, no state changes and no coroutine starts.
            if(busy) return
            try {
                // Later steps use the title returned by capture, not titleState directly.
                val input = capture(captureKey, tagNames, tagParents, titleState.value)
                // check throws IllegalStateException with this message, which the outer catch
                // shows. For example, a 501-character or all-space title stops the save here.
                check(input.title.isNotBlank() && input.title.length <= 500) { "请填写要做什么" }
                check(weekdayValid.value) { "请选择重复的星期" }
                MobileTodoEditorRules.validate(repeatEnabled.value, repeatStart.value, repeatDays.value, repeatDate.value, repeatEnd.value)
                val children = MobileTodoEditorRules.children(childrenText.value)
                // Each child entry is parsed against the current tag names into a title and its
                // tags.
                val childRecords = children.map { MobileTaskTagRules.parse(it, tagNames.value) }
                val tags = MobileTaskTagRules.selection(tagSelection.value)
                // The results of these selection calls are not kept. Any exception they throw
                // still aborts the save, just as an invalid top-level selection does.
                childRecords.forEach { MobileTaskTagRules.selection(it.tags) }
                val schedule = scheduleDraft.value
                // The applies check runs only when repeat is on and the status is not pending. In
                // every other case it passes.
                check(!repeatEnabled.value || statusState.value == "pending" || MobileTodoEditorRules.applies(repeatStart.value, repeatDays.value, repeatDate.value, repeatDate.value)) { "开始日期不在重复星期内，请调整日期或状态" }
                val payload = MobileScheduleRules.payload(schedule, repeatDate.value)
                // Blank optional text becomes null, so a location of "  " is sent as null. The
                // category is the first selected tag, or null when none is selected. Repeat days
                // and the anchor date are sent only when repeat is enabled.
                val request = CreateTodoRequest(
                    title = input.title,
                    location = locationState.value.trim().ifBlank { null },
                    whenToDo = repeatDate.value.ifBlank { null },
                    category = tags.firstOrNull(),
                    tags = tags,
                    needMinutes = MobileTodoEditorRules.estimate(estimateState.value),
                    status = statusState.value,
                    reminder = reminderState.value,
                    allDay = allDayState.value,
                    scheduled = payload.scheduled?.takeIf { it.isNotBlank() },
                    start = payload.start,
                    end = payload.end,
                    priority = priorityState.value,
                    repeatEnabled = repeatEnabled.value,
                    repeatDays = if (repeatEnabled.value) repeatDays.value else null,
                    repeatEndTime = repeatEnd.value.ifBlank { null },
                    repeatAnchorDate = if (repeatEnabled.value) repeatStart.value else null,
                    parentTitle = parentState.value?.ifBlank { null },
                    childTitles = childRecords.map { it.title },
                    childTags = childRecords.map { it.tags },
                    ownerId = ownerId
                )
                // These state changes come after the request is fully built. A validation failure
                // therefore never sets preparing to true.
                preparingState.value = true
                errorState.value = null
                manager.clearFocus()
                // Tags are saved before confirming. If any ensure call fails, the draft is not
                // cleared and onConfirm is not called.
                scope.launch {
                    try {
                        if (tags.isNotEmpty()) tagIO.ensure(tags)
                        // Children with an empty tag list are skipped.
                        request.childTags.filter { it.isNotEmpty() }.forEach { tagIO.ensure(it) }
                        submittedState.value = true
                        clearTodoDraft(draftPrefs, draftOwnerKey, restoredDraftState)
                        onConfirm(request)
                    } catch (e: CancellationException) {
                        // Cancellation must reach the coroutine machinery.
                        throw e
                    } catch (e: Exception) {
                        // The user's input stays in place, and the exception's message, if any, is
                        // appended.
                        errorState.value = "标签未能保存，输入已保留。${e.message.orEmpty()}"
                    } finally {
                        // Preparing is reset whether the coroutine succeeds, fails or is
                        // cancelled.
                        preparingState.value = false
                    }
                }
            } catch (e: Exception) {
                // This catch covers only the synchronous phase. When an exception has no message,
                // a generic date-and-time hint is shown.
                errorState.value = e.message ?: "请检查日期和时间"
            }
}
