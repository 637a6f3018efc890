/*
 * Account data for the signed-in user (minimal: the members the home and record-edit screens call;
 * the full repository belongs to the login work): the current user from auth/me, and learning new
 * tags into the user's settings.customTags.
 */
package com.almevio.android.data.repository

import android.content.Context
import com.almevio.android.data.model.User
import com.almevio.android.network.ApiService
import com.almevio.android.network.CustomTagsSettings
import com.almevio.android.network.UpdateCustomTagsRequest
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager

class AuthRepository(context: Context) {

    private val tokenManager = TokenManager(context.applicationContext)

    private val apiService: ApiService
        get() = MobileNoticeRequests.api(tokenManager.getToken())

    /** GET auth/me; the user is stored as the local copy. */
    suspend fun fetchCurrentUser(): Result<User> = try {
        val response = apiService.getCurrentUser()
        val user = response.body()?.data?.user
        if (response.isSuccessful && response.body()?.success == true && user != null) {
            tokenManager.saveUser(user)
            Result.success(user)
        } else {
            Result.failure(Exception(response.body()?.message ?: "获取用户信息失败"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Adds the tags the user does not have yet to settings.customTags; returns how many were new. */
    suspend fun saveNewTags(tags: List<String>): Int {
        val user = tokenManager.getUser() ?: fetchCurrentUser().getOrNull() ?: return 0
        val known = user.settings?.customTags ?: emptyList()
        val added = tags.filter { it.isNotBlank() && it !in known }.distinct()
        if (added.isEmpty()) return 0
        return try {
            val response = apiService.updateCustomTags(
                UpdateCustomTagsRequest(CustomTagsSettings(known + added, user.settings?.archivedTags))
            )
            response.body()?.data?.let { tokenManager.saveUser(it) }
            if (response.isSuccessful && response.body()?.success == true) added.size else 0
        } catch (e: Exception) {
            0
        }
    }
}
