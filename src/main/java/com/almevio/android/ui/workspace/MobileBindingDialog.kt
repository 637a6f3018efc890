/*
 * The account binding dialog: binding is edited on the web, so it offers to open that page.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Both buttons and an outside tap are handled by the caller's callbacks. Tapping outside calls
 * onDismiss, the same as cancel.
 */
@Composable
fun MobileBindingDialog(onDismiss: () -> Unit, onOpen: () -> Unit) = AlertDialog(
    onDismissRequest = onDismiss,
    confirmButton = {
        TextButton(onClick = onOpen) { Text("打开网页") }
    },
    dismissButton = {
        TextButton(onClick = onDismiss) { Text("取消") }
    },
    title = { Text("账号绑定") },
    text = { Text("当前账号绑定已同步，完整绑定编辑可在网页版打开。") },
)
