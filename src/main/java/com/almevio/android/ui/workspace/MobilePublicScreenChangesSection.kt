/*
 * Hands the androidChanges entry to libStrings for PublicSection; with Gson a missing key reads as
 * null, which libStrings receives unchanged.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

/** Section listing the Android changes of this version, read from `androidChanges`. */
@Composable
internal fun LazyItemScope.MobilePublicScreenChangesSection(data: JsonObject) {
    PublicSection(
        "本版本更新",
        libStrings(data["androidChanges"]),
    )
}
