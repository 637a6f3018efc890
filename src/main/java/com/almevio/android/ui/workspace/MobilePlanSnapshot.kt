package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

data class MobilePlanSnapshot(
    val tasks: List<Todo>,
    val blocks: List<MobilePlanBlock>,
)
