package com.almevio.android.ui.todo

import androidx.compose.ui.geometry.Rect

import com.almevio.android.data.model.TodoStatus

import java.util.Date

/**
 * rect is a var inside equals/hashCode; mutating it changes hashing.
 */
data class DropZoneEntry(val date: Date, val status: TodoStatus?, var rect: Rect = Rect.Zero)
