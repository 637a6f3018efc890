/*
 * Builds the lazy list for a starter-tree result. A header item always comes first. Once a result
 * exists, the list adds an optional summary, one rounded card per root and a save button. Every
 * piece reads and writes the same MutableState objects from the caller, so a selection made in a
 * card shows up in the button's count. Pressing save sets treeSaving and then launches
 * SaveTagsRoutine in the given scope.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.launch

private class ResultLazyContent(
    private val colors: ColorScheme,
    private val focusText: MutableState<String>,
    private val selectedRoles: MutableState<Set<String>>,
    private val treeLoading: MutableState<Boolean>,
    private val tokens: TokenManager,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val treeError: MutableState<String>,
    private val onDismiss: () -> Unit,
    private val onMembership: () -> Unit,
    private val treeResult: MutableState<StarterTreeResult?>,
    private val existingPathSet: Set<String>,
    private val selectedTreePaths: MutableState<Set<String>>,
    private val treeSaving: MutableState<Boolean>,
    private val context: Context,
    private val onTagsUpdated: () -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(listScope: LazyListScope) {
        listScope.item(content = ResultHeaderContent(colors, focusText, selectedRoles, treeLoading, tokens, scope, treeError, onDismiss, onMembership, treeResult, existingPathSet, selectedTreePaths))
        // The result is read once here, so the summary, cards and button all use the same result.
        // When it is null, only the header is shown.
        val r = treeResult.value
        if (r != null) {
            val s = r.summary
            // A blank summary, such as one that is only whitespace, adds no item.
            if (s.isNotBlank()) {
                listScope.item(content = ResultSummaryContent(colors, r))
            }
            val rt = r.roots
            // No key and no content type; the lookup only checks the index
            listScope.items(rt.size, null, { i ->
                rt.get(i)
                null
            }) { i ->
                val root = rt.get(i)
                // Each root gets its own card. Every card gets the same existingPathSet and
                // selectedTreePaths, so selecting in any card updates the one shared set.
                Surface(shape = RoundedCornerShape(16.dp), color = colors.surface.copy(alpha = 0.96f), border = BorderStroke(0.5.dp, colors.outlineVariant), content = SurfaceContent(root, colors, existingPathSet, selectedTreePaths, treeSaving))
            }
            listScope.item {
                Button(onClick = Button@{
                    val token = tokens.token
                    // A blank token ends the click before treeSaving is set, so nothing is
                    // launched and the button stays enabled.
                    if (token.isBlank()) {
                        return@Button
                    }
                    // This is set before the launch so the button turns disabled right away and a
                    // second tap cannot start another save.
                    treeSaving.value = true
                    scope.launch(block = SaveTagsRoutine(context, token, r, onTagsUpdated, onDismiss, selectedTreePaths, treeError, treeSaving))
                }, modifier = Modifier.fillMaxWidth(), enabled = (!selectedTreePaths.value.isEmpty() && !treeSaving.value), shape = RoundedCornerShape(14.dp)) {
                    // The label is the saving message while a save runs; otherwise it includes the
                    // number of selected paths.
                    Text(if (treeSaving.value) "\u6b63\u5728\u5199\u5165\u6807\u7b7e\u5e93\u2026" else ("\u589e\u91cf\u5408\u5e76\u5df2\u9009 " + selectedTreePaths.value.size + " \u4e2a\u6807\u7b7e\u81f3\u6807\u7b7e\u5e93"))
                }
            }
        }
    }
}
