/*
 * Exposes a notification engine to the UI as state flows, with the owner taken from the login
 * token. Repository calls are wrapped as the engine's API. The owner is passed as a lambda over
 * the token manager. A preferences listener resets and reloads the engine whenever the stored auth
 * token changes. Clearing the ViewModel detaches that listener and then resets the engine.
 */
package com.almevio.android.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.almevio.android.data.model.AppNotification
import com.almevio.android.data.model.NotificationsData
import com.almevio.android.data.repository.NotificationRepository
import com.almevio.android.ui.notifications.MobileNoticeAPI
import com.almevio.android.ui.notifications.MobileNoticeEngine
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class NotificationViewModel(context: Context) : ViewModel() {
    companion object {
        /**
         * Always builds with the application context, so no Activity is retained. Requesting any
         * other ViewModel class fails the require check with an IllegalArgumentException.
         */
        fun factory(context: Context): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                require(modelClass.isAssignableFrom(NotificationViewModel::class.java))
                @Suppress("UNCHECKED_CAST")
                return NotificationViewModel(context.applicationContext) as T
            }
        }
    }

    private val repository = NotificationRepository(context.applicationContext)
    private val tokens = TokenManager(context.applicationContext)

    // 列表/已读/会话隔离全部收口到引擎
    private val engine = MobileNoticeEngine(
        api = object : MobileNoticeAPI {
            // getOrThrow turns a failed Result into an exception thrown inside the engine's call,
            // so the engine sees failures rather than Result values.
            override suspend fun list(owner: String): NotificationsData = repository.getNotifications(owner).getOrThrow()
            override suspend fun read(id: Int, owner: String) { repository.markNotificationRead(id, owner).getOrThrow() }
        },
        owner = { tokens.getToken() },
    )

    val state = engine.state
    /**
     * Started eagerly, so each mapped flow follows the engine from construction; emptyList, 0 and
     * false are shown only until the first upstream value.
     */
    val notifications = state.map { it.list }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val unreadCount = state.map { it.unreadCount }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)
    val isLoading = state.map { it.loading }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val prefs = context.applicationContext.getSharedPreferences("almevio_prefs", Context.MODE_PRIVATE)
    // 登录令牌变化时清空引擎，再按当前所有者重新加载
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "auth_token") { engine.invalidate(); loadNotifications() }
    }

    /**
     * The listener is kept in a field because SharedPreferences holds registered listeners only
     * weakly.
     */
    init { prefs.registerOnSharedPreferenceChangeListener(listener) }
    /**
     * Unregisters first, so a token change during teardown cannot trigger a reload.
     */
    override fun onCleared() { prefs.unregisterOnSharedPreferenceChangeListener(listener); engine.invalidate(); super.onCleared() }

    fun loadNotifications() { viewModelScope.launch { engine.load() } }
    fun markAsRead(notification: AppNotification) = select(notification.id)
    fun select(id: Int) { viewModelScope.launch { engine.select(id) } }
    fun back() = engine.back()
    fun retryRead() { viewModelScope.launch { engine.retryRead() } }
    fun invalidate() = engine.invalidate()
    /**
     * Launched in viewModelScope, so an upload still running when the ViewModel is cleared is
     * cancelled.
     */
    fun uploadDeviceToken(token: String) { viewModelScope.launch { repository.uploadDeviceToken(token) } }
}
