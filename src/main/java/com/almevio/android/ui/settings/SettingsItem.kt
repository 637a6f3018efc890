/*
 * The rows and groups that the settings bodies are built from: SettingsItem, SettingsSection and
 * SettingsHeader.
 */
package com.almevio.android.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A titled group of rows on one rounded card. */
@Composable
fun SettingsSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The horizontal padding insets both the section title and the card from the screen edges by
    // 16dp.
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Text(title, Modifier.padding(start = 4.dp, bottom = 8.dp), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The Surface draws the rounded card. The caller's content runs inside a plain Column, so
        // the rows it emits stack top to bottom in call order.
        Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
            Column(content = content)
        }
    }
}

/** The signed-in account's name above the settings groups. */
@Composable
fun SettingsHeader() {
    val context = LocalContext.current
    // The user is read once, when the header enters composition, and kept. A name saved later
    // shows only after the header leaves composition and comes back. A null user gives two empty
    // lines.
    val user = remember { com.almevio.android.utils.TokenManager(context).getUser() }
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        Text(user?.getDisplayName().orEmpty(), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(user?.email.orEmpty(), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * One settings row: an icon (emoji, may be empty), the title with an optional subtitle or
 * description, an optional value and an arrow; without onClick the row is not tappable.
 */
@Composable
fun SettingsItem(
    icon: String,
    iconColor: Color? = null,
    title: String,
    subtitle: String? = null,
    description: String? = null,
    value: String? = null,
    titleColor: Color? = null,
    valueColor: Color? = null,
    iconTint: Color? = null,
    showArrow: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    // With no onClick the Surface is disabled, so it neither ripples nor takes taps. The ?.invoke
    // inside also makes a null onClick do nothing.
    Surface(onClick = { onClick?.invoke() }, enabled = onClick != null, color = Color.Transparent) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            // The colour falls back from iconColor to iconTint, then to Unspecified, which keeps
            // the Text's default colour. An empty icon adds no Text and no 12dp gap.
            if (icon.isNotEmpty()) Text(icon, Modifier.padding(end = 12.dp), color = iconColor ?: iconTint ?: Color.Unspecified, fontSize = 18.sp)
            // The weight(1f) lets the title column fill the space between the icon and the value
            // or arrow, so trailing items stay at the end.
            Column(Modifier.weight(1f)) {
                // The line below shows subtitle in preference to description. When both are given,
                // description is not shown at all.
                Text(title, color = titleColor ?: MaterialTheme.colorScheme.onSurface, fontSize = 15.sp)
                (subtitle ?: description)?.let { Text(it, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
            // The value sits after the title column. A null value adds nothing, and the arrow then
            // follows the titles directly.
            value?.let { Text(it, fontSize = 13.sp, color = valueColor ?: MaterialTheme.colorScheme.onSurfaceVariant) }
            // The arrow takes iconTint as its colour, never iconColor.
            if (showArrow) Text("›", Modifier.padding(start = 8.dp), color = iconTint ?: MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 18.sp)
        }
    }
}
