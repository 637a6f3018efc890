package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

internal object MobileTaskBoardContentCallback15 : (Todo, Int) -> Unit {
    override fun invoke(p1: Todo, p2: Int) = Unit
}
