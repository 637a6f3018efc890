package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.Todo

internal class SetAddingSubtaskTo27(private val addingSubtaskToDelegate: MutableState<Int?>) :
        (Todo) -> Unit {
    override fun invoke(it: Todo) {
        addingSubtaskToDelegate.value = it.id
    }
}
