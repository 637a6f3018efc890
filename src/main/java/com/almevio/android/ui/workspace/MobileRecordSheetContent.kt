/*
 * Renders a bottom-sheet form for a time record, either as a finished entry with a start–end range
 * or as the start of a running timer. Every edit goes upward through callbacks, and the sheet
 * holds no form state of its own. The caller owns MobileRecordFormState and must feed back what it
 * receives through onContent, onRange, onRating and the others. The clock fields open a system
 * time picker, turn the chosen HH:mm text into a range through change and
 * MobileRecordTimeRules.range, and pass it to onRange. A rejected time is kept as a local message
 * under the fields instead.
 */
package com.almevio.android.ui.workspace

import android.app.TimePickerDialog
import android.content.DialogInterface
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.me.MobileOverview
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Fields and the mode toggle lock while saving, while uploading or when enabled is false. Timer
 * mode hides the time range, images and rating. The slot lambdas suggestions, frequent and
 * inputHint are drawn at fixed places inside the scroll body.
 */
@Composable
fun MobileRecordSheetContent(state: MobileRecordFormState,timerMode: Boolean,onMode:(Boolean)->Unit,onClose:()->Unit,
 onContent:(String)->Unit,onRange:(Long?,Long?)->Unit,onTags:()->Unit,onTodo:()->Unit,onRating:(Int)->Unit,
 onAddImage:()->Unit,onRemoveImage:(Int)->Unit,onPreview:(Int)->Unit,onSave:()->Unit,onStartNow:()->Unit,onVoice:()->Unit,
 onPrivacy:()->Unit,enabled:Boolean=true,saveLabel:String="保存记录",saveEnabled:Boolean=true,gapEnd:Long?=null,
 onSaveAndNext:(()->Unit)?=null,
 suggestions:@Composable ColumnScope.()->Unit={}, frequent:@Composable ColumnScope.()->Unit={},
 inputHint:@Composable ColumnScope.()->Unit={}){
 // fromDay is the day key of the range start, or null when no start is set; it drives the backfill
 // label and whether the "now" shortcuts appear.
 val colors=MaterialTheme.colorScheme; val locked=state.saving||state.uploading||!enabled; val focus=LocalFocusManager.current; val fromDay=state.from?.let{MobileOverview.day(it)}
 // changed is true only when a start exists and falls on a day other than today, such as
 // yesterday. The header then reads as backfill, the clock row hides its "now" button and the
 // start-now action is dropped.
 val changed = fromDay != null && fromDay != MobileWorkspaceRules.today()
 val scroll=rememberScrollState()
 // Caps the sheet at 86% of screen height, so on an 800dp screen the form is at most 688dp tall
 // and the body below scrolls.
 val maxH=(LocalConfiguration.current.screenHeightDp.dp*0.86f)
 Column(Modifier.fillMaxWidth().heightIn(max=maxH).imePadding().padding(horizontal=16.dp)){
  Row(Modifier.fillMaxWidth().padding(bottom=4.dp),verticalAlignment=Alignment.CenterVertically){
   Surface(shape=RoundedCornerShape(12.dp),color=colors.onSurface.copy(alpha=.055f)){Row(Modifier.padding(3.dp),verticalAlignment=Alignment.Top){
    // Each pill pairs a timerMode value with its label, and the selected pill is the one whose
    // value equals timerMode. Clearing focus first closes the keyboard before the caller switches
    // mode.
    listOf(false to "记一笔", true to "开始计时").forEach{(m,l)->Surface(onClick={focus.clearFocus();onMode(m)},enabled=!locked,shape=RoundedCornerShape(10.dp),color=if(m==timerMode) colors.surface else Color.Transparent){Text(l,Modifier.padding(horizontal=11.dp,vertical=6.dp),color=if(m==timerMode) colors.primary else colors.onSurfaceVariant,fontSize=12.sp,fontWeight=if(m==timerMode) FontWeight.SemiBold else FontWeight.Normal)}}
   }}
   Spacer(Modifier.weight(1f))
   // Timer mode wins over backfill, so a timer whose start lies on a past day still shows the
   // timer prefix. With no start the date part is empty.
   val day=state.from?.let{SimpleDateFormat("M月d日 EEE",Locale.SIMPLIFIED_CHINESE).format(Date(it))}.orEmpty(); Text("${if(timerMode)"计时 · " else if(changed)"补记 · " else ""}$day",Modifier.padding(end=4.dp),color=colors.onSurfaceVariant,fontSize=12.sp)
   // Closing during a save is possible only when state.allowCloseWhileSaving is set; otherwise the
   // button waits for both saving and uploading to finish.
   IconButton(onClick=onClose,modifier=Modifier.size(34.dp),enabled=state.allowCloseWhileSaving||(!state.saving&&!state.uploading)){Icon(Icons.Outlined.ChevronRight,null)}
  }
  // weight(1f) gives this body the height left under maxH and makes it scroll, so the header and
  // action row stay on screen.
  Column(Modifier.weight(1f).fillMaxWidth().verticalScroll(scroll),verticalArrangement=Arrangement.spacedBy(8.dp)){
   // The placeholder is drawn only while content is empty and sits under the inner field in the
   // Box; the field grows to at most 4 lines.
   Surface(shape=RoundedCornerShape(14.dp),color=colors.primary.copy(alpha=.07f),border=BorderStroke(1.dp,colors.primary.copy(alpha=.16f))){Row(Modifier.fillMaxWidth().padding(start=14.dp,top=2.dp,end=6.dp,bottom=2.dp),verticalAlignment=Alignment.CenterVertically){BasicTextField(state.content,onContent,modifier=Modifier.weight(1f).heightIn(min=44.dp).padding(vertical=10.dp).testTag("record-sheet-content"),enabled=!locked,textStyle=TextStyle(color=colors.onSurface,fontSize=15.sp,lineHeight=21.sp),cursorBrush=SolidColor(colors.primary),maxLines=4,decorationBox={inner->Box{if(state.content.isEmpty())Text(if(timerMode)"正在做什么？" else "做了什么？",color=colors.onSurfaceVariant,fontSize=15.sp);inner()}});IconButton(onClick={focus.clearFocus();onVoice()},modifier=Modifier.size(36.dp),enabled=!locked){Icon(Icons.Outlined.PlayArrow,"语音识别",tint=colors.primary)} }}
   inputHint(); Text("云端识别与语音的数据处理说明 ›",Modifier.clickable(onClick=onPrivacy).padding(vertical=1.dp),colors.primary.copy(alpha=.85f),11.sp); suggestions()
  // The time block needs both ends set, because the clock fields take non-null values. The gap row
  // keeps the current start and only replaces the end with the value it reports.
  if(!timerMode&&state.from!=null&&state.to!=null)Column(verticalArrangement=Arrangement.spacedBy(4.dp)){Text("时间",color=colors.onSurfaceVariant,fontSize=12.sp,fontWeight=FontWeight.SemiBold);MiniRecordClockFields(state.from!!,state.to!!,!locked,!changed,onRange);MiniGapQuickSliceRow(state.from,state.to,gapEnd,!locked){focus.clearFocus();onRange(state.from,it)}}
  frequent()
  Column(verticalArrangement=Arrangement.spacedBy(2.dp)){Row(Modifier.fillMaxWidth(),verticalAlignment=Alignment.CenterVertically){Text("标签",Modifier.weight(1f),colors.onSurfaceVariant,12.sp,fontWeight=FontWeight.SemiBold);Text("选择 / 新建 ›",Modifier.clickable(enabled=!locked){focus.clearFocus();onTags()}.padding(vertical=2.dp),colors.primary,12.sp,fontWeight=FontWeight.SemiBold)}
   // Tags show as #tag joined by two spaces, so ["work","read"] becomes "#work  #read"; an empty
   // list shows the add prompt in normal weight.
   Surface(onClick={focus.clearFocus();onTags()},enabled=!locked,shape=RoundedCornerShape(999.dp),color=colors.primary.copy(alpha=.08f)){Text(if(state.tags.isEmpty()) "+ 添加标签" else state.tags.joinToString("  "){"#$it"},Modifier.padding(horizontal=10.dp,vertical=5.dp),colors.primary,12.sp,fontWeight=if(state.tags.isEmpty()) FontWeight.Normal else FontWeight.SemiBold)}}
  Column(verticalArrangement=Arrangement.spacedBy(4.dp)){Text("关联待办",color=colors.onSurfaceVariant,fontSize=12.sp,fontWeight=FontWeight.SemiBold);Surface(onClick={focus.clearFocus();onTodo()},enabled=!locked,shape=RoundedCornerShape(12.dp),color=colors.onSurface.copy(alpha=.055f)){Row(Modifier.fillMaxWidth().padding(horizontal=12.dp,vertical=10.dp),verticalAlignment=Alignment.CenterVertically){Icon(Icons.Outlined.Link,null,Modifier.size(17.dp),colors.primary);Spacer(Modifier.width(8.dp));Text(state.linkedTitle.ifBlank{"不关联"},Modifier.weight(1f),fontSize=13.sp);Icon(Icons.Outlined.ChevronRight,null,Modifier.size(16.dp),colors.onSurfaceVariant)}}}
  // Images and rating exist only for finished entries, and both are disabled while locked.
  if(!timerMode){MiniRecordImages(state.images,!locked,onAddImage,onRemoveImage,onPreview,true);Row(Modifier.fillMaxWidth(),horizontalArrangement=Arrangement.spacedBy(10.dp),verticalAlignment=Alignment.CenterVertically){Text("感觉怎么样",color=colors.onSurfaceVariant,fontSize=12.sp,fontWeight=FontWeight.SemiBold);MiniRecordStars(state.rating,!locked,onRating,false)}}
  // One fixed message, the restored-local-draft notice, is shown as a primary-colored chip; any
  // other text is shown in the error color.
  state.error?.let{if(it=="已恢复本机草稿")Surface(shape=RoundedCornerShape(999.dp),color=colors.primary.copy(alpha=.08f)){Text(it,Modifier.padding(horizontal=10.dp,vertical=4.dp),colors.primary,11.sp,fontWeight=FontWeight.Medium)} else Text(it,color=colors.error,fontSize=12.sp)}
  }
  // Primary actions stay outside the scroll area.
  val showSaveNext = !timerMode && onSaveAndNext != null && state.to != null &&
   MobileGapSliceRules.canRelayNextGap(state.to, gapEnd)
  Row(Modifier.fillMaxWidth().padding(top=8.dp,bottom=8.dp).navigationBarsPadding(),verticalAlignment=Alignment.Top,horizontalArrangement=Arrangement.spacedBy(8.dp)){
   // Save-and-next replaces start-now, so at most one of them appears. Start-now only appears for
   // a finished entry dated today, and both need non-blank content.
   if(showSaveNext) MiniButton(if(state.saving)"保存中…" else "保存并补下一段",{focus.clearFocus();onSaveAndNext?.invoke()},Modifier.weight(1.15f),saveEnabled&&!state.saving&&!state.uploading&&state.content.isNotBlank(),true)
   else if(!timerMode&&!changed) MiniButton("现在开始",{focus.clearFocus();onStartNow()},Modifier.weight(1f),!locked&&state.content.isNotBlank(),true,Icons.Outlined.PlayArrow)
   // Label precedence is uploading, then saving, then timer mode, then saveLabel. The button is
   // enabled only when saveEnabled is true, nothing is saving or uploading and content is not
   // blank.
   MiniButton(when{state.uploading->"图片准备中…";state.saving->"保存中…";timerMode->"开始计时";else->saveLabel},{focus.clearFocus();onSave()},Modifier.weight(1.4f),saveEnabled&&!state.saving&&!state.uploading&&state.content.isNotBlank())
  }
 }
}

/**
 * Shows the start and end as tappable clock boxes on the day of from. A rejected time leaves the
 * range untouched for the caller and shows the reason in message, which the next successful change
 * clears.
 */
@Composable
private fun MiniRecordClockFields(from:Long,to:Long,enabled:Boolean,allowNow:Boolean,onRange:(Long?,Long?)->Unit){val context=LocalContext.current; val focus=LocalFocusManager.current; val day=MobileOverview.day(from); var message by remember{mutableStateOf<String?>(null)}; val colors=MaterialTheme.colorScheme
 // pick seeds the dialog with the current hour and minute of the tapped end. It formats the result
 // as zero-padded HH:mm with Locale.US so the digits stay ASCII, turning 9:05 into "09:05". Only
 // the end picker gets a neutral 24:00 button, a value the hour-and-minute dialog cannot produce
 // itself. The end that was not picked keeps its current text through change's defaults.
 fun pick(startField:Boolean){focus.clearFocus();val calendar=Calendar.getInstance().apply{timeInMillis=if(startField)from else to};TimePickerDialog(context,{_,hour,minute->val next=String.format(Locale.US,"%02d:%02d",hour,minute);if(startField)change(from,day,to,onRange,{message=it},h=next) else change(from,day,to,onRange,{message=it},e=next)},calendar[Calendar.HOUR_OF_DAY],calendar[Calendar.MINUTE],true).apply{if(!startField)setButton(DialogInterface.BUTTON_NEUTRAL,"24:00"){_,_->change(from,day,to,onRange,{message=it},e="24:00")}}.show()}
 Row(horizontalArrangement=Arrangement.spacedBy(8.dp),verticalAlignment=Alignment.CenterVertically){
  // Index 0 is the start box, and pick(!end) turns it into startField true. The end is formatted
  // with end=true, the same flag change uses for its default end text, so an end that was not
  // picked goes back into range as the text shown here.
  listOf(false,true).forEachIndexed{index,end->if(index==1)Text("–",color=colors.onSurfaceVariant);Surface(onClick={pick(!end)},modifier=Modifier.weight(1f),enabled=enabled,shape=RoundedCornerShape(12.dp),color=colors.onSurface.copy(alpha=.055f)){Text(MobileRecordTimeRules.clock(if(end)to else from,day,end),Modifier.padding(vertical=10.dp),fontSize=16.sp,fontWeight=FontWeight.Bold,textAlign=TextAlign.Center)}}
  // Sets the end of the range to the current time.
  if(allowNow)Surface(onClick={focus.clearFocus();val now=SimpleDateFormat("HH:mm",Locale.US).format(Date());change(from,day,to,onRange,{message=it},e=now)},enabled=enabled,shape=RoundedCornerShape(999.dp),color=colors.primary.copy(alpha=.1f)){Text("现在",Modifier.padding(horizontal=10.dp,vertical=6.dp),color=MaterialTheme.colorScheme.primary,fontSize=12.sp)}
 }
 // A failure whose exception has no message reports null, so nothing is shown.
 message?.let{Text(it,color=colors.error,fontSize=miniSp(23))}
}
/**
 * change rebuilds the range from two HH:mm texts, and whichever of h or e is not passed defaults
 * to the current clock text of from or to. range runs inside runCatching, so any exception becomes
 * the shown message and does not crash the sheet. On success the message is cleared before onRange
 * gets the new start and end. With a 09:00 start and a picked end of 10:30, the call is
 * range(day,"09:00","10:30").
 */
private fun change(from:Long,day:String,to:Long,onRange:(Long?,Long?)->Unit,report:(String?)->Unit,h:String=MobileRecordTimeRules.clock(from,day),e:String=MobileRecordTimeRules.clock(to,day,true)){val range=runCatching{MobileRecordTimeRules.range(day,h,e)};range.onSuccess{report(null);onRange(it.first,it.second)};range.onFailure{report(it.message)}}
