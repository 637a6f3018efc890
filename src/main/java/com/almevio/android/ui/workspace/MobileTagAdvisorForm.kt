/*
 * Renders a form where the user toggles starter roles, types an optional focus line, and asks for
 * a personal starter tag tree. All state lives in MutableState holders passed in by the caller, so
 * the form only reads and writes them. The button checks the input, sets treeLoading, clears
 * treeError, then launches runPersonalStarterTree in the given scope. That call receives the same
 * holders, through which it can report the result, an error, the selected paths and the end of
 * loading. The button's enabled state and label follow treeLoading, and any treeError text shows
 * at the bottom.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.almevio.android.utils.TokenManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps no state of its own: every input is hoisted, so changes made by the caller or by the
 * launched job show up on recomposition.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun MobileTagAdvisorForm(
    focusText: MutableState<String>,
    selectedRoles: MutableState<Set<String>>,
    treeLoading: MutableState<Boolean>,
    tokens: TokenManager,
    scope: kotlinx.coroutines.CoroutineScope,
    treeError: MutableState<String?>,
    onDismiss: () -> Unit,
    onMembership: () -> Unit,
    treeResult: MutableState<StarterTreeResult?>,
    existingPathSet: Set<String>,
    selectedTreePaths: MutableState<Set<String>>,
    colors: ColorScheme,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("选择你的身份（可多选）", fontSize = 13.5.sp, fontWeight = FontWeight.Bold)

        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            MobileTagAdvisorRules.starterRoles.forEach { role ->
                val on = role in selectedRoles.value
                FilterChip(
                    selected = on,
                    onClick = {
                        selectedRoles.value = selectedRoles.value.toMutableSet().also {
                            if (on) it.remove(role) else it.add(role)
                        }
                    },
                    label = { Text(role, fontSize = 12.sp) },
                )
            }
        }

        OutlinedTextField(
            value = focusText.value,
            onValueChange = { focusText.value = it },
            label = { Text("当前重心（可选）", fontSize = 12.sp) },
            placeholder = { Text("你现在最想先记录或改善什么？（可选）", fontSize = 12.sp) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )

        Button(
            onClick = {
                if (selectedRoles.value.isEmpty() && focusText.value.isBlank()) {
                    treeError.value = "请至少选择一个身份或填写一句重心"
                    return@Button
                }
                val token = tokens.getToken()
                if (token.isBlank()) return@Button
                treeLoading.value = true
                treeError.value = null
                // Builds the personal starter tree in the background and updates the shared states
                scope.launch {
                    // The same state holders are passed so the job can publish its outcome.
                    // treeLoading was set to true just before the launch, which disables the
                    // button and blocks a second launch while a run is active.
                    runPersonalStarterTree(
                        token,
                        onDismiss,
                        onMembership,
                        selectedRoles,
                        focusText,
                        treeError,
                        treeResult,
                        existingPathSet,
                        selectedTreePaths,
                        treeLoading,
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !treeLoading.value,
            shape = RoundedCornerShape(12.dp),
        ) {
            if (treeLoading.value) {
                // The spinner uses onPrimary so it stands out against the button's primary colour.
                // The label beside it switches to an in-progress message.
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = 2.dp,
                    color = colors.onPrimary,
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
            Text(if (treeLoading.value) "正在定制黄金三级标签树…" else "🌱 生成我的黄金三级标签树")
        }

        // Appears whenever treeError is non-null, whether set by the check above or by
        // runPersonalStarterTree. It is cleared each time a new run starts.
        treeError.value?.let {
            Text(it, color = colors.error, fontSize = 12.sp)
        }
    }
}
