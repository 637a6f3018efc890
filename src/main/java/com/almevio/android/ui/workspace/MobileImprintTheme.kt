/*
 * Saves a day's name and level to the server on the IO dispatcher, then stores the day theme from
 * the response in state. Any failure sets a retry notice instead. Session and mutation checks
 * discard stale outcomes on both paths.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun themeMobileImprint(
    viewModel: MobileImprintViewModel,
    token: String,
    id: UUID,
    snapshot: MobileImprintState,
    trimmed: String,
    level: Int
) {
    try {
        val body = JsonObject()
        body.addProperty("theme", trimmed)
        // A level of 0 is sent as JSON null rather than the number 0; level 3 gives "level": 3.
        if (level == 0) {
            body.add("level", JsonNull.INSTANCE)
        } else {
            body.addProperty("level", level)
        }
        // This flag is always false here.
        body.addProperty("is_ai_generated", false)
        val response =
            withContext(Dispatchers.IO) {
                MobileImprintRequests.api(token).setMobileDayName(snapshot.day, body)
            }
        val payload = response.body()
        // A missing body or a non-success status is thrown into the catch block, so it shows the
        // same notice as a network error.
        if (payload == null || !response.isSuccessful) throw IllegalStateException("保存失败")
        // Drop the result if the session changed or a newer mutation started meanwhile.
        if (token != viewModel.tokens.token || viewModel.mutation != id) return
        // Only this day's entry in themes is replaced, taken from the payload for that day.
        viewModel._state.value =
            viewModel._state.value.copy(
                themes =
                    viewModel._state.value.themes +
                        (snapshot.day to payload.dayTheme(snapshot.day)),
                busy = false
            )
    } catch (_: Exception) {
        if (token != viewModel.tokens.token || viewModel.mutation != id) return
        viewModel._state.value =
            viewModel._state.value.copy(busy = false, error = "名字或等级没有保存成功，请重试。")
    }
}
