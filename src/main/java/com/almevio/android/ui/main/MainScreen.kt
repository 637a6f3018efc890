/*
 * Two stateless composables that draw a text button with a back arrow and a label and call the
 * caller's onBack lambda when tapped; they differ only in label.
 */
package com.almevio.android.ui.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun BackToTodosButton(onBack: () -> Unit) {
    TextButton(onClick = onBack) {
        // A null description keeps screen readers from announcing the icon on its own, so the
        // label text carries the button's meaning.
        Icon(Icons.Default.ArrowBack, contentDescription = null)
        Text("返回待办")
    }
}

@Composable
fun BackButton(onBack: () -> Unit) {
    TextButton(onClick = onBack) {
        Icon(Icons.Default.ArrowBack, contentDescription = null)
        Text("返回")
    }
}
