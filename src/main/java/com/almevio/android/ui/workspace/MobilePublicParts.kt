/*
 * Small pieces the public pages (MobilePublicScreen.kt) call: the web base of the policy pages,
 * the JSON readers for the bundled page content, and the icon button of the feedback card.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Web base of the policy pages opened for signed-out users. */
const val MOB_BASE = "https://pages.example/almevio"

/** The objects of the array under [key]; anything else reads as empty. */
internal fun JsonObject.objectArray(key: String): List<JsonObject> =
    (get(key) as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()

/** The string under [key], or "" when absent. */
internal fun JsonObject.str(key: String): String = libString(get(key)).orEmpty()

@Composable
internal fun PortalButton(label: String, icon: ImageVector, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = modifier, enabled = enabled) {
        Icon(icon, null, Modifier.size(16.dp))
        Text(label, Modifier.padding(start = 6.dp))
    }
}
