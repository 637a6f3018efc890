package com.almevio.android.ui.todo

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.ui.workspace.MobileScheduleDraft
import com.almevio.android.ui.workspace.MobileTaskTagIO
import kotlinx.coroutines.CoroutineScope

// Bound reference to the bottom sheet's save routine, carrying the captured sheet state.
internal class CreateTodoSaveAction(
    private val locked: Boolean,
    private val draftId: String,
    private val focus: FocusManager,
    private val scope: CoroutineScope,
    private val raw: MutableState<String>,
    private val today: String,
    private val availableTags: MutableState<List<String>>,
    private val manualTags: MutableState<List<String>>,
    private val repeatValid: MutableState<Boolean>,
    private val recurring: MutableState<Boolean>,
    private val repeatType: MutableState<String>,
    private val repeatDays: MutableState<List<Int>>,
    private val date: MutableState<String>,
    private val repeatEnd: MutableState<String>,
    private val childrenText: MutableState<String>,
    private val selectedTags: MutableState<List<String>>,
    private val status: MutableState<String>,
    private val schedule: MutableState<MobileScheduleDraft>,
    private val note: MutableState<String>,
    private val priority: MutableState<Int>,
    private val important: MutableState<Boolean>,
    private val estimated: MutableState<String>,
    private val noteColor: MutableState<String>,
    private val remindAt: MutableState<String>,
    private val preparing: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val tagIO: MobileTaskTagIO,
    private val onConfirm: (CreateTodoRequest) -> Unit,
    private val submitted: MutableState<Boolean>,
    private val draftPrefs: SharedPreferences,
    private val draftOwnerKey: String,
    private val restoredDraft: MutableState<Boolean>,
) : () -> Unit {
    // Each call is a fresh pass through the save routine with the current contents of the shared
    // states; nothing here guards against repeated calls.
    override fun invoke() {
        // The arguments are positional, so this list must keep the exact order of the save
        // routine's parameters; swapping two of the same type, such as date and repeatEnd, would
        // still compile but mix up their values.
        `CreateTodoBottomSheet$save`(
            locked, draftId, focus, scope, raw, today,
            availableTags, manualTags, repeatValid, recurring,
            repeatType, repeatDays, date, repeatEnd, childrenText,
            selectedTags, status, schedule, note, priority,
            important, estimated, noteColor, remindAt, preparing,
            error, tagIO, onConfirm, submitted, draftPrefs, draftOwnerKey,
            restoredDraft,
        )
    }
}
