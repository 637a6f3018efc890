/*
 * Shows a parse-failure message drawn from a shared mutable string as small, padded text in a
 * fixed color.
 */
package com.almevio.android.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class VoiceInputErrorText(private val aiError: MutableState<String>) {
    /**
     * Reading aiError.value here makes the text recompose whenever the state changes, and an empty
     * value still shows the fixed prefix.
     */
    @Composable operator fun invoke() { Text("解析失败：${aiError.value}", modifier = Modifier.padding(10.dp), color = Color(0xFFFF9800), fontSize = 12.sp) }
}
