/*
 * Renders one row of imprint history tiles in a lazy list, picked by index from cards that are
 * already grouped into rows. Each card is checked against the cutoff and the membership state. A
 * locked card keeps its date but loses its imprint. The theme and level come from state.themes,
 * keyed by the card's date. Each tile gets a remembered MobileImprintTileClick built from the same
 * lock flag and the shared swipe and pending-day holders.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The MutableState fields are shared holders. They are not read here but passed on to the lock
 * check and the tile click.
 */
class MobileImprintItemContent(
    val items: List<List<MobileImprintHistoryCard>>,
    val imprintCutoff: String?,
    val imprintMemberDelegate: MutableState<MemberRange?>,
    val state: MobileImprintState,
    val imageOrigin: String,
    val blocked: Boolean,
    val swipedKeyDelegate: MutableState<String?>,
    val onMembership: Function0<Unit>,
    val modernLayout: Boolean,
    val pendingReaderDayDelegate: MutableState<String?>,
    val onDay: Function1<String, Unit>
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val cards = items[index]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            for (card in cards) {
                val locked = isDayHistoryLocked(
                    imprintCutoff, imprintMemberDelegate, card.date
                )
                // Locked days keep their tile but show a membership hint instead of the imprint
                val tileCard = if (locked) card.copy(
                    imprint = null,
                    photo = "🔒 历史印记完好保存在云端 · 了解会员查看"
                ) else card
                // Equal weights split the row evenly, so two cards each take half of the width
                // left after the 10dp gap.
                Box(Modifier.weight(1.0f)) {
                    val theme = state.themes[card.date]?.theme
                    // A date with no entry in themes gives a null theme and level 0.
                    val themeLevel = state.themes[card.date]?.level ?: 0
                    // The keys cover every captured value, so the click object is rebuilt when the
                    // lock flag, card or callbacks change and reused otherwise.
                    val onClick = remember(
                        swipedKeyDelegate,
                        locked,
                        onMembership,
                        modernLayout,
                        pendingReaderDayDelegate,
                        card,
                        onDay
                    ) {
                        RowClickAction(
                            locked,
                            onMembership,
                            modernLayout,
                            card,
                            onDay,
                            swipedKeyDelegate,
                            pendingReaderDayDelegate
                        )
                    }
                    // copy leaves date unchanged, so a locked tile still gets the theme looked up
                    // by card.date.
                    MobileImprintHistoryTile(
                        tileCard,
                        theme,
                        themeLevel,
                        imageOrigin,
                        !blocked,
                        true,
                        onClick
                    )
                }
            }
            // A lone card in the last row only takes half the width
            if (cards.size == 1) {
                // Weight 1 matches each tile's weight, so the tile and the spacer share the row
                // equally.
                Spacer(Modifier.weight(1.0f))
            }
        }
    }
}
