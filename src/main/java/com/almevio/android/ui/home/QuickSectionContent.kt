/*
 * Draws the home screen's quick-button section from state holders supplied by the caller. When any
 * quick buttons exist, it shows an entry strip with one colour per button. While the drawer flag
 * is also set, it shows a drawer listing the buttons. Drawer callbacks write back into the shared
 * states: closing, managing a button or starting a timer shuts the drawer and clears its feedback.
 * Recording a timed button leaves the drawer open with a confirmation.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.almevio.android.data.model.QuickButton
import com.almevio.android.ui.workspace.MobileDonutLayout
import com.almevio.android.ui.workspace.MobileQuickDrawer
import com.almevio.android.ui.workspace.MobileQuickEntry
import com.almevio.android.ui.workspace.MobileWorkspaceRules
import com.almevio.android.viewmodel.HomeViewModel

@Suppress("UNUSED_PARAMETER")
internal class QuickSectionContent(
    private val quickDrawerFeedback: MutableState<String?>,
    private val quickDrawer: MutableState<Boolean>,
    private val quickActions: MutableState<QuickButton?>,
    private val quickButtons: State<List<QuickButton>>,
    private val tagColors: State<Map<String, String>>,
    private val viewModel: HomeViewModel,
    private val timerTags: MutableState<List<String>>,
    private val timerPrefill: MutableState<String?>,
    private val startTimer: MutableState<Boolean>,
)
 {
    @Composable
    fun invoke() {
              if (quickButtonsOf(quickButtons).isNotEmpty()) {
            // Each button takes the colour of its first tag. A button with no tags falls back to a
            // key built from its id, so id 7 gives "quick:7".
            MobileQuickEntry(colors = quickButtonsOf(quickButtons).map { button ->
                MobileDonutLayout.tagColor(button.tags.firstOrNull() ?: "quick:${button.id}", tagColorsOf(tagColors)) }, onOpenDrawer = OpenQuickDrawer(quickDrawerFeedback, quickDrawer))
          }
              if (quickButtonsOf(quickButtons).isNotEmpty() && quickDrawerOpenOf(quickDrawer)) {
            MobileQuickDrawer(buttons = quickButtonsOf(quickButtons), tagColors = tagColorsOf(tagColors), onClose = CloseQuickDrawer(quickDrawer, quickDrawerFeedback), onManage = { setQuickDrawer(quickDrawer, false); setQuickDrawerFeedback(quickDrawerFeedback, null); setQuickActions(quickActions, it) }, feedback = quickDrawerFeedbackOf(quickDrawerFeedback), onButton = { button ->
                  // Buttons without a usable time range start a timer; the rest are recorded directly.
                  if (button.useTimeRange == false || button.startTime.isBlank() || button.endTime.isBlank()) {
                      setQuickDrawer(quickDrawer, false)
                      setQuickDrawerFeedback(quickDrawerFeedback, null)
                      setTimerTags(timerTags, button.tags)
                      // The prefill is the name followed by " #tag" for each tag, so name "Read"
                      // with tags study and book gives "Read #study #book".
                      setTimerPrefill(timerPrefill, button.name + button.tags.joinToString(separator = "") { " #" + it })
                      // The flag is raised only after the tags and prefill have been stored.
                      setStartTimer(startTimer, true)
                  } else {
                      // The record is dated with today's date, not any other selected date. The
                      // drawer stays open so that the feedback set next is visible.
                      viewModel.createQuickRecord(button, MobileWorkspaceRules.today())
                      setQuickDrawerFeedback(quickDrawerFeedback, "已记：" + button.name)
                  }
              })
          }
    }
}
