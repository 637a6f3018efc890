package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

internal object MobileTaskBoardContentCallback14 : (Todo) -> Unit {
    override fun invoke(it: Todo) = Unit
}
