/*
 * Draws a rounded, faintly tinted text input whose hint shows under the typed text while the value
 * is blank, and whose keyboard and height follow its arguments. The composable keeps no state of
 * its own: the caller passes the current text in and gets each edit back through onChange, then
 * stores it, for example with one of the setters. Each setter writes one value into the
 * MutableState holder it is given, and the holders share nothing but that pattern.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.almevio.android.ui.workspace.MobileScheduleDraft
import com.almevio.android.ui.workspace.miniDp
import com.almevio.android.ui.workspace.miniSp

// A filled text field composable used by the sheet, and a set of small helpers
// that store new values into the sheet's mutable state.
@Composable
private fun CreateFilledField(
    value: String,
    onChange: (String) -> Unit,
    placeholder: String,
    enabled: Boolean,
    lines: Int = 1,
    decimal: Boolean = false,
    tag: String,
) {
    // BasicTextField draws no background, so this Surface supplies the 22-unit rounded shape and
    // an onSurface tint at 4.5% alpha.
    Surface(
        shape = RoundedCornerShape(miniDp(22)),
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = .045f),
    ) {
        // lines must be at least 1, since Compose rejects a smaller minLines; with lines = 1 the
        // field stays on one line, and with lines = 3 it starts at three lines, grows to six and
        // then scrolls. The test tag lets UI tests find each field by the tag the caller gives.
        BasicTextField(
            value = value,
            onValueChange = onChange,
            enabled = enabled,
            textStyle = TextStyle(
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = miniSp(27),
            ),
            keyboardOptions = KeyboardOptions(keyboardType = if (decimal) KeyboardType.Decimal else KeyboardType.Text),
            maxLines = if (lines > 1) 6 else 1,
            minLines = lines,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 44.dp)
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .testTag(tag),
            decorationBox = { inner ->
                Box {
                    // isBlank means text made only of spaces still shows the placeholder, so "  "
                    // and "" both show the hint.
                    if (value.isBlank()) {
                        Text(
                            placeholder,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = miniSp(27),
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // The inner field is drawn after the placeholder so the cursor and typed text
                    // sit on top of it; leaving out this call would leave the field with no
                    // visible, editable text.
                    inner()
                }
            },
        )
    }
}

/**
 * Each write replaces the whole value, so any composable that reads this holder recomposes with
 * the new text.
 */
private fun setStringState15(binding: MutableState<String>, value: String) {
    binding.value = value
}

private fun setStringState19(binding: MutableState<String>, value: String) {
    binding.value = value
}

/**
 * The draft is stored as a whole object, so a change to one draft field needs a new draft passed
 * in here.
 */
private fun setDraftState22(binding: MutableState<MobileScheduleDraft>, value: MobileScheduleDraft) {
    binding.value = value
}

/**
 * The list given is stored as the new value; growing or shrinking a list means passing in the
 * whole new list.
 */
private fun setStringListState25(binding: MutableState<List<String>>, value: List<String>) {
    binding.value = value
}

private fun setStringListState28(binding: MutableState<List<String>>, value: List<String>) {
    binding.value = value
}

private fun setStringSetState31(binding: MutableState<Set<String>>, value: Set<String>) {
    binding.value = value
}

private fun setStringListState34(binding: MutableState<List<String>>, value: List<String>) {
    binding.value = value
}

private fun setStringListState37(binding: MutableState<List<String>>, value: List<String>) {
    binding.value = value
}

/**
 * The map is replaced as a whole, in the same way as the lists above.
 */
private fun setStringMapState40(binding: MutableState<Map<String, String>>, value: Map<String, String>) {
    binding.value = value
}

private fun setStringState64(binding: MutableState<String>, value: String) {
    binding.value = value
}

private fun setIntListState67(binding: MutableState<List<Int>>, value: List<Int>) {
    binding.value = value
}

private fun setStringState70(binding: MutableState<String>, value: String) {
    binding.value = value
}

private fun setStringState76(binding: MutableState<String>, value: String) {
    binding.value = value
}

private fun setStringState79(binding: MutableState<String>, value: String) {
    binding.value = value
}

private fun setStringState82(binding: MutableState<String>, value: String) {
    binding.value = value
}

private fun setStringState85(binding: MutableState<String>, value: String) {
    binding.value = value
}

private fun setStringState88(binding: MutableState<String>, value: String) {
    binding.value = value
}

private fun setStringState91(binding: MutableState<String>, value: String) {
    binding.value = value
}

/**
 * The same single-assignment pattern as the other String setters, applied to whichever holder the
 * caller passes in.
 */
private fun setStringState106(binding: MutableState<String>, value: String) {
    binding.value = value
}
