/*
 * Draws one list row holding a rounded search box and an add-tag button. The text field writes
 * every keystroke straight into the caller's query state, so anything else reading that same
 * MutableState sees the new text. The placeholder shows only while query is empty, and the clear
 * icon shows only while it is not. The add button calls onAdd and is enabled only when
 * state.loaded is true and state.busy is false. It must be called from a lazy list item because it
 * extends LazyItemScope, though it uses no members of that scope.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Search field and "add tag" button shown as one item of the tag library list. */
@Composable
internal fun LazyItemScope.TagLibraryItem(
    colors: ColorScheme,
    state: MobileLibraryState,
    onAdd: () -> Unit,
    query: MutableState<String>,
) {
    // The search surface takes all leftover width through weight(1f), and the add button keeps its
    // natural width. Both are 40 dp tall, so they line up.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The alpha is forced to 1 so the search box is fully opaque even if the theme's surface
        // color is translucent.
        Surface(
            modifier = Modifier
                .weight(1f)
                .height(40.dp),
            shape = RoundedCornerShape(13.dp),
            color = colors.surface.copy(alpha = 1f),
            border = BorderStroke(0.5.dp, colors.outlineVariant.copy(alpha = 0.65f)),
        ) {
            // The 12 dp horizontal padding keeps the icons and text clear of the 13 dp rounded
            // corners.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is decorative, so its contentDescription is null and accessibility
                // services skip it.
                Icon(
                    imageVector = Icons.Outlined.Search,
                    contentDescription = null,
                    modifier = Modifier.size(17.dp),
                    tint = colors.onSurfaceVariant,
                )
                // weight(1f) lets the field fill the space between the search icon and the
                // optional clear icon. singleLine keeps the text on one line inside the 40 dp
                // height.
                BasicTextField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    modifier = Modifier.weight(1f),
                    textStyle = TextStyle(color = colors.onSurface, fontSize = 14.sp),
                    singleLine = true,
                    cursorBrush = SolidColor(colors.primary),
                    decorationBox = { innerTextField ->
                        Box(contentAlignment = Alignment.CenterStart) {
                            // The placeholder sits in the same Box as the field and is drawn only
                            // while the query is empty, so it disappears with the first typed
                            // character.
                            if (query.value.isEmpty()) {
                                Text(
                                    "搜索标签",
                                    color = colors.onSurfaceVariant,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                            // innerTextField must always be called, or the field shows no text and
                            // no cursor.
                            innerTextField()
                        }
                    },
                )
                // Tapping this icon sets query to the empty string, which also removes the icon
                // and brings the placeholder back on the next recomposition.
                if (query.value.isNotEmpty()) {
                    Icon(
                        imageVector = Icons.Outlined.Close,
                        contentDescription = "清空",
                        modifier = Modifier
                            .size(16.dp)
                            .clickable { query.value = "" },
                        tint = colors.onSurfaceVariant,
                    )
                }
            }
        }

        // Enabled is recomputed on each recomposition. For example, loaded=true with busy=true
        // disables the button, and so does loaded=false.
        Surface(
            onClick = onAdd,
            modifier = Modifier.height(40.dp),
            enabled = state.loaded && !state.busy,
            shape = RoundedCornerShape(13.dp),
            color = colors.primary,
        ) {
            // Content color comes from the Surface, so nothing is captured here.
            Row(
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 0.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The description is null because the Text next to the icon already labels the
                // button.
                Icon(
                    imageVector = Icons.Outlined.Add,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
                Text(
                    text = "新标签",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
