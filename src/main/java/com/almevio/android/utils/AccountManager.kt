/*
 * Keeps up to five saved login accounts as one JSON string in private SharedPreferences, matched
 * by email. Every read parses the whole list and sorts it newest login first, and every write
 * replaces the whole list. The signed-in account is read from TokenManager. Switching saves that
 * account first, then puts the target's token and user into TokenManager.
 */
package com.almevio.android.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.almevio.android.data.model.SavedAccount
import com.almevio.android.data.model.User

/**
 * 多账号管理器
 * 基于 SharedPreferences 的账号持久化，非依赖加密存储。
 * 账号列表解析失败时返回空列表，避免崩溃。
 */
object AccountManager {

    private const val PREFS_NAME = "almevio_prefs"
    private const val ACCOUNTS_KEY = "saved_accounts"
    private const val MAX_ACCOUNTS = 5

    private val gson = Gson()

    fun getSavedAccounts(context: Context): List<SavedAccount> {
        // A missing key gives an empty list before any parsing.
        val json = prefs(context).getString(ACCOUNTS_KEY, null) ?: return emptyList()
        return try {
            val type = object : TypeToken<List<SavedAccount>>() {}.type
            val list = gson.fromJson<List<SavedAccount>>(json, type) ?: emptyList()
            // Sorted newest first: login times 100, 300, 200 come back as 300, 200, 100.
            list.sortedByDescending { it.lastLoginTime }
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun getCurrentAccount(context: Context): SavedAccount? {
        val tokenManager = TokenManager(context)
        val user = tokenManager.getUser() ?: return null
        val token = tokenManager.getToken()
        if (token.isEmpty()) return null
        val email = user.email
        // Keeps the stored login time when this email is already saved, otherwise uses the current
        // time.
        return SavedAccount(
            email = email,
            token = token,
            userInfo = user,
            lastLoginTime = getSavedAccounts(context).find { it.email == email }?.lastLoginTime
                ?: System.currentTimeMillis()
        )
    }

    fun getOtherAccounts(context: Context): List<SavedAccount> {
        // With no signed-in user, every saved account counts as another account.
        val currentEmail = TokenManager(context).getUser()?.email ?: return getSavedAccounts(context)
        return getSavedAccounts(context).filter { it.email != currentEmail }
    }

    fun accountCount(context: Context): Int = getSavedAccounts(context).size

    fun saveAccount(context: Context, account: SavedAccount) {
        val currentAccounts = getSavedAccounts(context).toMutableList()
        val existingIndex = currentAccounts.indexOfFirst { it.email == account.email }

        // A known email is replaced where it is, so one email never appears twice.
        if (existingIndex >= 0) {
            currentAccounts[existingIndex] = account
        } else {
            currentAccounts.add(0, account)
        }

        // With six entries, the one with the smallest lastLoginTime is dropped, even if it was
        // just added.
        val toStore = currentAccounts
            .sortedByDescending { it.lastLoginTime }
            .take(MAX_ACCOUNTS)

        persist(context, toStore)
    }

    fun removeAccount(context: Context, email: String) {
        val current = getSavedAccounts(context).filter { it.email != email }
        persist(context, current)
    }

    fun saveCurrentAccount(context: Context) {
        val tokenManager = TokenManager(context)
        val user = tokenManager.getUser() ?: return
        val token = tokenManager.getToken()
        if (token.isEmpty()) return
        saveAccount(context, SavedAccount(
            email = user.email,
            token = token,
            userInfo = user,
            lastLoginTime = System.currentTimeMillis()
        ))
    }

    fun switchToAccount(context: Context, account: SavedAccount) {
        // This must run before TokenManager is overwritten, or the outgoing account would be saved
        // with the target's token.
        saveCurrentAccount(context)
        val tokenManager = TokenManager(context)
        tokenManager.saveToken(account.token)
        tokenManager.saveUser(account.userInfo)
        saveAccount(context, account.copy(lastLoginTime = System.currentTimeMillis()))
    }

    private fun persist(context: Context, accounts: List<SavedAccount>) {
        // apply updates the stored value in memory at once and writes to disk in the background.
        prefs(context).edit()
            .putString(ACCOUNTS_KEY, gson.toJson(accounts))
            .apply()
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
