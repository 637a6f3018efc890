/*
 * Refreshes home-screen data when invoked: today's data for the selected date, quick buttons, user
 * tags and notifications, through two view models.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.State
import com.almevio.android.viewmodel.HomeViewModel
import com.almevio.android.viewmodel.NotificationViewModel

// 데이터 리로드
internal class ReloadDataAction(
    private val viewModel: HomeViewModel,
    private val notificationViewModel: NotificationViewModel,
    private val selectedDate: State<String>
) : () -> Unit {
    override fun invoke() {
        // The date is read when invoked, so the current selection is used, not the one at
        // construction.
        viewModel.loadTodayData(date = selectedDate.value)
        viewModel.loadQuickButtons()
        viewModel.loadUserTags()
        notificationViewModel.loadNotifications()
    }
}
