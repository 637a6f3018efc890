/*
 * Lays out the home screen as one vertically scrolling column: a time-distribution view of today's
 * records, the quick-record buttons, and the day's timeline, separated by fixed spacers. The
 * caller owns the data and flags as State and MutableState objects. This composable reads the
 * State values and passes the MutableState holders to callbacks, so the caller decides which
 * dialogs or menus appear. Quick-record taps go through a remembered action built from the view
 * model, scope and toast state. The upgrade prompt navigates to the VIP subscription route.
 */
package com.almevio.android.ui.home

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.almevio.android.data.model.QuickButton
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.User
import com.almevio.android.ui.home.components.DayTimeDistributionView
import com.almevio.android.ui.home.components.DayTimelineSection
import com.almevio.android.ui.home.components.QuickRecordSection
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 首页主界面内容
 */
@Composable
internal fun HomeScreenContent(
    paddingValues: PaddingValues,
    modifier: Modifier,
    showQuickButtonManage: MutableState<Boolean>,
    selectedRecord: MutableState<TimeRecord?>,
    showRecordActionMenu: MutableState<Boolean>,
    todoTagsMap: Map<Int, String>,
    todayRecords: State<List<TimeRecord>>,
    currentUser: State<User?>,
    quickButtons: State<List<QuickButton>>,
    viewModel: HomeViewModel,
    scope: CoroutineScope,
    selectedDate: State<String>,
    quickRecordToastMessage: MutableState<String>,
    showQuickRecordToast: MutableState<Boolean>,
    navController: NavHostController,
    context: Context
) {
    // The scroll state is remembered, so the position survives recomposition. Because
    // verticalScroll gives children unbounded height, a child here cannot fill the remaining
    // height.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(paddingValues)
            .verticalScroll(rememberScrollState())
    ) {
        Spacer(modifier = Modifier.height(16.dp))

        // Reads todayRecords.value during composition, so a new record list recomposes this view.
        // With no user, tagColors falls back to an empty map.
        DayTimeDistributionView(
            records = todayRecords.value,
            tagColors = currentUser.value?.tagColors ?: emptyMap()
        )

        Spacer(modifier = Modifier.height(16.dp))

        // 判断VIP状态
        val isVIP = currentUser.value?.getActualVIPStatus() ?: false

        // 【调试】记录VIP状态详情
        android.util.Log.d("HomeScreen", "========== VIP权限诊断 ==========")
        android.util.Log.d("HomeScreen", "当前用户: ${currentUser.value?.email}")
        android.util.Log.d("HomeScreen", "isVIP字段: ${currentUser.value?.isVIP}")
        android.util.Log.d("HomeScreen", "isPaidUser字段: ${currentUser.value?.isPaidUser}")
        android.util.Log.d("HomeScreen", "vipType字段: ${currentUser.value?.vipType}")
        android.util.Log.d("HomeScreen", "vipExpiresAt字段: ${currentUser.value?.vipExpiresAt}")
        android.util.Log.d("HomeScreen", "✅ 最终VIP状态: $isVIP")
        android.util.Log.d("HomeScreen", "===================================")

        // isVIP is false both when no user is loaded and when getActualVIPStatus returns false.
        QuickRecordSection(
            quickButtons = quickButtons.value,
            isVIP = isVIP,
            // Remembered, so a tap after a recomposition still cancels the earlier tap's timer.
            onButtonClick = remember(viewModel, scope, selectedDate, quickRecordToastMessage, showQuickRecordToast) {
                // A new action is built only when one of the five keys changes identity. Otherwise
                // the same instance is reused across recompositions.
                CreateQuickRecordAction(viewModel, scope, selectedDate, quickRecordToastMessage, showQuickRecordToast)
            },
            onManageClick = ShowQuickButtonManageAction(showQuickButtonManage),
            onVIPUpgradeClick = { navController.navigate(Screen.VipSubscription.route) }
        )

        Spacer(modifier = Modifier.height(16.dp))

        // A tap only shows a short toast with the record's content. A long press stores the record
        // and raises showRecordActionMenu, leaving the menu itself to the caller.
        DayTimelineSection(
            records = todayRecords.value,
            onRecordClick = { record ->
                Toast.makeText(context, "点击记录: ${record.content}", Toast.LENGTH_SHORT).show()
            },
            onRecordLongClick = { record ->
                selectedRecord.value = record
                showRecordActionMenu.value = true
            },
            todoTags = todoTagsMap
        )

        // Adds 100dp of empty space after the timeline as the last item of the scrolling column.
        Spacer(modifier = Modifier.height(100.dp))
    }
}
