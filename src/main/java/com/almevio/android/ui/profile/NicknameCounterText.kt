/*
 * Shows the nickname's current length against the 20-character cap, so "abc" shows "3/20"; length
 * counts UTF-16 units, as the change handler does.
 */
package com.almevio.android.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.textSecondary

@Composable
internal fun NicknameCounterText(nicknameText: MutableState<String>) = @Composable {
    Text("${nicknameText.value.length}/20", color = textSecondary, fontSize = 12.sp)
}
