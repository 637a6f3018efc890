/*
 * Records on the server that the lifetime code was delivered. It fetches the current account,
 * copies its settings with lifetimeCodeDelivered set, sends them in a profile update and stores
 * any returned user. In every outcome, cancellation included, the shared saving flag and delivery
 * code are reset afterwards.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.almevio.android.data.model.User
import com.almevio.android.network.RetrofitClient
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException

internal class LifetimeFirstDeliveryRequest(
    private val tokens: TokenManager,
    private val saving: MutableState<Boolean>,
    private val deliveryCode: MutableState<String?>,
) {
    suspend fun resume() {
        try {
            // A missing or blank token skips all network work but still resets the state.
            tokens.getToken()?.takeIf { it.isNotBlank() }?.let { jwt ->
                val remote = MobileNoticeRequests.library(jwt)
                val account = parseAccount(remote.get("auth/me").body())
                if (account != null) {
                    // Deep-copied so that adding the flag leaves the parsed account untouched.
                    val settings = account.settings.deepCopy().apply {
                        addProperty("lifetimeCodeDelivered", true)
                    }
                    remote.put(
                        "auth/profile",
                        JsonObject().apply { add("settings", settings) },
                    ).body()?.also(::saveUser)
                }
            }
        } catch (ce: CancellationException) {
            // Cancellation must propagate; other failures are ignored.
            throw ce
        } catch (ignored: Exception) {
        } finally {
            finish()
        }
    }

    /**
     * A null body or a parse failure yields null, which skips the profile update.
     */
    private fun parseAccount(body: JsonObject?): MobileLibraryAccount? =
        body?.let { runCatching { MobileLibraryAccount.parse(it) }.getOrNull() }

    private fun saveUser(body: JsonObject) {
        // Only an object at data.user is converted; any other shape or a failed conversion keeps
        // the stored user as it was.
        val userJson = body.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
            ?.get("user")
            ?.takeIf { it.isJsonObject }
            ?: return
        runCatching { RetrofitClient.gson.fromJson(userJson, User::class.java) }
            .getOrNull()
            ?.let { tokens.saveUser(it) }
    }

    private fun finish() {
        saving.value = false
        deliveryCode.value = null
    }
}
