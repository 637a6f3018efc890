/*
 * Private listener that ignores the WeekViewMode it receives and does nothing.
 */
package com.almevio.android.ui.todo

import com.almevio.android.viewmodel.TodoViewModel

private val TodoWeekViewModeListener = { _: TodoViewModel.WeekViewMode -> }
