/*
 * Persists the session in app-private SharedPreferences: a token string under one key, and a User
 * serialized to JSON with Gson under another. The token and user properties re-read storage on
 * every access, so they always reflect the latest save or clear. Writes go through the core-ktx
 * edit extension, which applies asynchronously by default.
 */
package com.almevio.android.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.State
import androidx.core.content.edit
import com.google.gson.Gson
import com.almevio.android.data.model.User

class TokenManager(context: Context) {
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("almevio_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun saveToken(token: String) {
        sharedPreferences.edit {
            putString("auth_token", token)
        }
    }

    fun getToken(): String {
        return sharedPreferences.getString("auth_token", "") ?: ""
    }

    /**
     * Also removes the user, so after this getUser returns null and isLoggedIn returns false.
     */
    fun clearToken() {
        sharedPreferences.edit {
            remove("auth_token")
            remove("user_info")
        }
    }

    fun saveUser(user: User) {
        val userJson = gson.toJson(user)
        sharedPreferences.edit {
            putString("user_info", userJson)
        }
    }

    fun getUser(): User? {
        val userJson = sharedPreferences.getString("user_info", null)
        return userJson?.let {
            // Stored JSON that fails to parse yields null instead of throwing.
            try {
                gson.fromJson(it, User::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    val token: String @JvmName("token") get() = getToken()

    val user: User? @JvmName("user") get() = getUser()

    /** The session [owner] is still the stored one and the screen that holds it still active. */
    fun isLive(owner: String, active: State<Boolean>): Boolean = active.value && owner == getToken()

    fun isLoggedIn(): Boolean {
        return getToken().isNotEmpty()
    }
}
