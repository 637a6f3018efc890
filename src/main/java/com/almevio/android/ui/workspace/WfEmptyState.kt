/*
 * Empty state of a workspace screen: a title, a description and one action button.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Centers a title, a description and a pill-shaped button in one column. It uses the Ins colors
 * rather than MaterialTheme.colorScheme, so it does not follow the theme.
 */
@Composable
fun WfEmptyState(title: String, desc: String, action: String, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, color = InsInk, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // Centered, so a description that wraps stays centered under the title.
        Text(desc, color = InsSubInk, fontSize = 12.sp, textAlign = TextAlign.Center)
        Button(onClick = onClick, shape = RoundedCornerShape(999.dp), colors = ButtonDefaults.buttonColors(containerColor = InsPrimary)) {
            Text(action, fontSize = 13.sp)
        }
    }
}
