/*
 * Draws one day as a vertical timeline where one dp equals one minute. Existing blocks are laid
 * out in side-by-side lanes, and a long-press drag on the canvas picks a new time range. The drag
 * callbacks update the remembered anchor and selection state, which drives both the caption and a
 * translucent overlay. When the finger lifts, the snapped minute pair is turned into times and
 * passed to onRange. Tapping a block opens it; long-pressing a block that has a record shows a
 * menu to repeat or edit it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.almevio.android.data.model.TimeRecord

import java.util.Locale

@Composable
fun MobileTimeSelectionGrid(
    day: String,
    blocks: List<MobileTimelineItem>,
    enabled: Boolean,
    onOpen: (MobileTimelineItem) -> Unit,
    onRange: (Pair<Long, Long>) -> Unit,
    onRepeat: (TimeRecord) -> Unit,
) {
    val density = LocalDensity.current
    // Because one dp stands for one minute, dividing a touch y by this pixel count gives the
    // minute offset; at density 3, y=1800px becomes minute 600 (10:00).
    val minutePx = with(density){1.dp.toPx()}
    // The start of the day's bounds is the zero point for every block's vertical offset.
    val base = MobileRecordTimeRules.bounds(day).first
    // Both states are keyed by day, so changing the day drops any drag in progress; anchor holds
    // the snapped start minute of the drag.
    var anchor by remember(day){mutableStateOf<Int?>(null)}
    var selection by remember(day){mutableStateOf<Pair<Int,Int>?>(null)}
    // The gesture coroutine restarts only when day, enabled or blocks change, so this keeps its
    // end callback pointed at the newest onRange.
    val latestOnRange by rememberUpdatedState(onRange)
    val lanes = MobileTimelineRules.placements(blocks.map{MobileTimelineRules.Interval(it.key,it.start,it.end)})
    Column(verticalArrangement=Arrangement.spacedBy(8.dp)) {
        // With a selection of (540, 600) the caption reads "09:00 – 10:00 · 60 分钟"; with no
        // selection it shows the hint, and it is hidden entirely when the grid is disabled.
        if (enabled) Text(selection?.let{val(a,b)=it;"${"%02d:%02d".format(Locale.US,a/60,a%60)} – ${"%02d:%02d".format(Locale.US,b/60,b%60)} · ${b-a} 分钟"}?:"长按空白处拖选时段，松手记一笔",style=MaterialTheme.typography.bodySmall,color=MaterialTheme.colorScheme.onSurfaceVariant)
        // One dp per minute; a long-press drag selects a range snapped to the time rules
        BoxWithConstraints(
            modifier=Modifier.fillMaxWidth().height(1464.dp).testTag("timeline-time-selection").pointerInput(day,enabled,blocks){
                // When the grid is disabled, no detector is installed. onDragEnd copies the
                // selection before clearing it so the callback still receives it, while cancel
                // clears the selection without reporting.
                if(enabled)detectDragGesturesAfterLongPress(
                    onDragStart={o->anchor=MobileRecordTimeRules.snap(o.y/minutePx);selection=anchor?.let{a->MobileRecordTimeRules.selection(a,a)}},
                    onDragEnd={val sel=selection;anchor=null;selection=null;sel?.let{latestOnRange(MobileRecordTimeRules.selectionTimes(day,it))}},
                    onDragCancel={anchor=null;selection=null},
                    onDrag={c,_->c.consume();anchor?.let{a->selection=MobileRecordTimeRules.selection(a,MobileRecordTimeRules.snap(c.position.y/minutePx))}}
                )
            }
        ) {
            // Twenty-five rows are drawn so that a 24:00 line sits at minute 1440.
            repeat(25){i->Row(Modifier.fillMaxWidth().offset(y=(i*60).dp),verticalAlignment=Alignment.CenterVertically){Text("%02d:00".format(Locale.US,i),modifier=Modifier.width(44.dp),style=MaterialTheme.typography.labelSmall);Divider(color=MaterialTheme.colorScheme.outline.copy(alpha=.15f))}}
            blocks.forEach{b->
                val lane=lanes.first{it.key==b.key};val laneGap=4.dp;val gutter=50.dp;val laneW=(maxWidth-gutter)/lane.lanes.coerceAtLeast(1)
                // The offset is clamped to the day. The height is raised to 28 minutes, then cut
                // at the day's end, then kept at 1 or more; a 10-minute block at 23:50 gives
                // y=1430 and h=min(28,10)=10.
                val y=((b.start-base)/60_000.0).coerceIn(0.0,1440.0);val h=((b.end-b.start)/60_000.0).coerceAtLeast(28.0).coerceAtMost(1440.0-y).coerceAtLeast(1.0);var menuOpen by remember(b.key){mutableStateOf(false)};val record=b.record
                Surface(
                    modifier=Modifier.offset(x=gutter+laneW*lane.lane,y=y.dp).width((laneW-laneGap).coerceAtLeast(1.dp)).height(h.dp).combinedClickable(onLongClick={if(b.record!=null)menuOpen=true},onClick={onOpen(b)}),
                    shape=RoundedCornerShape(9.dp),
                    color=if(b.task==null) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.tertiaryContainer
                ) {
                    Column(Modifier.padding(6.dp)) {
                        // Only blocks drawn at least 50 minutes tall get two title lines and a
                        // clock range.
                        Text(b.title,maxLines=if(h>=50)2 else 1,style=MaterialTheme.typography.bodySmall)
                        if(h>=50) Text("${MobileRecordTimeRules.clock(b.start,day)} – ${MobileRecordTimeRules.clock(b.end,day,true)}",style=MaterialTheme.typography.labelSmall)
                        DropdownMenu(menuOpen,{menuOpen=false},modifier=Modifier.background(MaterialTheme.colorScheme.surface.copy(alpha=1f))){
                            // Reading the captured val instead of b.record lets the compiler
                            // smart-cast it inside the lambda.
                            if(record!=null){
                                DropdownMenuItem({Text("再记一条同类")},{menuOpen=false;onRepeat(record)})
                                DropdownMenuItem({Text("编辑")},{menuOpen=false;onOpen(b)})
                            }
                        }
                    }
                }
            }
            // The overlay starts at 46dp, just past the 44dp hour labels, and spans the selected
            // minutes.
            selection?.let{val(a,b)=it;Box(Modifier.offset(x=46.dp,y=a.dp).width(maxWidth-46.dp).height((b-a).dp).background(MaterialTheme.colorScheme.primary.copy(alpha=.25f),RoundedCornerShape(6.dp)))}
        }
    }
}
