package com.almevio.android.ui.workspace

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.Todo

internal class BeginSessionClick(
    private val store: MobileOpenRecordStore,
    private val todo: Todo,
    private val instanceDay: String,
    private val title: MutableState<String>,
    private val prefs: SharedPreferences,
    private val minutes: MutableIntState,
    private val target: MutableLongState,
    private val session: MutableState<MobileOpenRecord>,
    private val dueKey: MutableLongState,
    private val context: Context,
) : Function0<Unit> {

    override fun invoke() {
        // The title is read at click time, so edits made before the click are used.
        this.store.begin(
            this.title.value,
            this.todo.id,
            this.instanceDay,
            this.todo.recordingTags,
            BeginSessionCallback(
                this.store,
                this.prefs,
                this.minutes,
                this.target,
                this.session,
                this.dueKey,
                this.context,
            ),
        )
    }
}
