package com.almevio.android.ui.profile

import androidx.compose.runtime.MutableState

// Input longer than 20 characters is ignored.
internal fun NicknameChangeHandler(nicknameText: MutableState<String>) = { it: String ->
    if (it.length <= 20) nicknameText.value = it
}
