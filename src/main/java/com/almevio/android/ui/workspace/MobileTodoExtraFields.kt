package com.almevio.android.ui.workspace

import android.os.Build
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogWindowProvider

/**
 * Typed text and the preset buttons both reach onValue as raw strings, with no parsing here. The
 * first preset sends an empty string. The row scrolls sideways so every preset stays reachable.
 */
@Composable internal fun MobileEstimateField(value:String,onValue:(String)->Unit,enabled:Boolean=true){OutlinedTextField(value,onValue,Modifier.fillMaxWidth(),enabled=enabled,label={Text("预计时长（小时，可空）")},singleLine=true,keyboardOptions=KeyboardOptions(keyboardType=KeyboardType.Decimal));Row(Modifier.horizontalScroll(rememberScrollState()),horizontalArrangement=Arrangement.spacedBy(6.dp),verticalAlignment=Alignment.Top){listOf("" to "不设","0.25" to "15分钟","0.5" to "30分钟","1" to "1小时","2" to "2小时","3" to "3小时").forEach{(v,t)->TextButton({onValue(v)},enabled=enabled){Text(t)}}}}

// 周期表单：预设重复模式 + 自定义星期。
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun MobileRecurrenceFields(
    active:Boolean,type:String,days:List<Int>,end:String,
    onActive:(Boolean)->Unit,onType:(String)->Unit,onDays:(List<Int>)->Unit,onEnd:(String)->Unit,enabled:Boolean=true,
    onValidity:(Boolean)->Unit={}
){
    val context = LocalContext.current
    // Computed once, from the first values passed in. It is true for a weekly rule whose days
    // match neither workdays nor weekend, so days [1,3] give true, while empty days give false and
    // show as daily. After that, only chip clicks change it.
    var custom by remember{mutableStateOf(active && type!="monthly" && type!="quarterly" && days.isNotEmpty() && days.toSet()!=setOf(1,2,3,4,5) && days.toSet()!=setOf(6,7))}
    // Custom is checked before the set comparisons, so a custom rule holding exactly [6,7] still
    // shows as custom, not weekend. An active weekly rule with no days falls through to daily.
    val mode = when {
        !active -> "none"
        type == "monthly" -> "monthly"
        type == "quarterly" -> "quarterly"
        custom -> "custom"
        days.toSet()==setOf(1,2,3,4,5) -> "workdays"
        days.toSet()==setOf(6,7) -> "weekend"
        else -> "daily"
    }
    // Reruns whenever mode or days change, and reports false only for custom mode with no days
    // picked.
    LaunchedEffect(mode, days) {
        onValidity(mode != "custom" || days.isNotEmpty())
    }
    Column(verticalArrangement = Arrangement.spacedBy(miniDp(14))) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(miniDp(12)),
            verticalArrangement = Arrangement.spacedBy(miniDp(12))
        ) {
            // Every chip except monthly and quarterly stores type "weekly". The none, monthly,
            // quarterly and custom chips leave the day list untouched, so switching from workdays
            // to custom keeps [1,2,3,4,5] selected.
            listOf(
                "none" to "不重复",
                "daily" to "每天",
                "workdays" to "工作日",
                "weekend" to "周末",
                "custom" to "自选星期",
                "monthly" to "每月",
                "quarterly" to "每季度"
            ).forEach { (value, label) ->
                Surface(
                    onClick = {
                        custom = value == "custom"
                        onActive(value != "none")
                        onType(if (value in setOf("monthly", "quarterly")) value else "weekly")
                        when (value) {
                            "daily" -> onDays(emptyList())
                            "workdays" -> onDays(listOf(1,2,3,4,5))
                            "weekend" -> onDays(listOf(6,7))
                            // 选择“自选星期”时不预设任何天。
                            "custom" -> Unit
                        }
                    },
                    enabled = enabled,
                    shape = RoundedCornerShape(miniDp(22)),
                    color = if (value == mode) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                    contentColor = if (value == mode) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
                ) {
                    Text(label, Modifier.padding(horizontal = miniDp(22), vertical = miniDp(14)), fontSize = miniSp(25))
                }
            }
        }
        if (mode == "custom") {
            // Each tap keeps the list sorted: with days [1,5], tapping 3 gives [1,3,5], then
            // tapping 5 gives [1,3].
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                (1..7).forEach { day ->
                    FilterChip(
                        selected = day in days,
                        onClick = { onDays(if (day in days) days - day else (days + day).sorted()) },
                        label = { Text("周" + listOf("一","二","三","四","五","六","日")[day - 1]) },
                        enabled = enabled
                    )
                }
            }
        }
        // Choosing none hides the end-date row but does not clear end.
        if (active) {
            if (mode in setOf("monthly","quarterly")) Text(
                "以开始日期的日号重复；没有该日号的月份跳过。每季度从开始月份起，每三个月一次。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = miniSp(23)
            )
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                TextButton({
                    // If end is blank or unparsable, the calendar stays at the current time, so
                    // the picker opens on today.
                    val cal = java.util.Calendar.getInstance().apply {
                        runCatching{val p=java.text.SimpleDateFormat("yyyy-MM-dd",java.util.Locale.US).parse(end); if(p!=null)time=p}
                    }
                    // The picker's month is zero-based, hence m+1. The output is zero-padded, so
                    // month index 0 and day 5 end as "-01-05".
                    android.app.DatePickerDialog(context,{_,y,m,d->
                        onEnd(String.format(java.util.Locale.US,"%04d-%02d-%02d",y,m+1,d))
                    },cal.get(java.util.Calendar.YEAR),cal.get(java.util.Calendar.MONTH),cal.get(java.util.Calendar.DAY_OF_MONTH)).show()
                },enabled=enabled){Text("重复截止：${end.ifBlank{"不设截止"}} ›",fontSize=miniSp(25))}
                // Clearing sends the empty string, which the button above displays as the no-end
                // label.
                if (end.isNotBlank()) TextButton({onEnd("")},enabled=enabled){ Text("清除", fontSize = miniSp(23)) }
            }
            if (mode == "custom" && days.isEmpty()) Text("请选择至少一个星期", color = MaterialTheme.colorScheme.error, fontSize = miniSp(23))
        }
    }
}
/**
 * Acts only when the view's parent is a dialog window. It then replaces just the 0xf0 bits of the
 * soft input mode with a value chosen by SDK level, and sets the window size to -1 by -1. On
 * dispose, or when the view changes, the saved mode and size are restored, with -2 used for any
 * size that could not be read.
 */
@Composable internal fun MobileTodoKeyboardWindow(){val v=LocalView.current;DisposableEffect(v){val d=v.parent as? DialogWindowProvider;val w=d?.window;val old=w?.attributes?.softInputMode;val ow=w?.attributes?.width;val oh=w?.attributes?.height;if(w!=null&&old!=null){w.setSoftInputMode((if(Build.VERSION.SDK_INT>=31)48 else 16)or(old and 0xf0.inv()));w.setLayout(-1,-1)};onDispose{if(w!=null&&old!=null){w.setSoftInputMode(old);w.setLayout(ow?:-2,oh?:-2)}}}}
