/*
 * Saves a day's draft text and images through the view model's engine. On success it clears the
 * sent images, empties the draft unless it was edited meanwhile, and reloads. On failure it keeps
 * the draft and shows a notice. Results are ignored once the session token or mutation id no
 * longer match.
 */
package com.almevio.android.ui.workspace

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

internal suspend fun sendMobileImprint(
    viewModel: MobileImprintViewModel,
    snapshot: MobileImprintState,
    token: String,
    id: UUID
) {
    try {
        // Only today's entries get a clock time, such as "09:05" in US-locale 24-hour form; other
        // days pass an empty timestamp.
        val timestamp =
            if (snapshot.day == MobileWorkspaceRules.today()) {
                SimpleDateFormat("HH:mm", Locale.US).format(Date())
            } else {
                ""
            }
        viewModel.engine.append(
            day = snapshot.day,
            text = snapshot.draft,
            time = timestamp,
            images = snapshot.draftImages
        )
        // Drop the result if the session changed or a newer mutation started meanwhile.
        if (token != viewModel.tokens.token || viewModel.mutation != id) return
        // Only the images captured in the snapshot are cleared, so images added during the save
        // stay.
        viewModel.images.clear(snapshot.day, snapshot.draftImages)
        viewModel.syncImages()
        // If the live draft still equals the sent text it becomes empty; if the user typed more
        // while saving, that newer text is kept, and a missing entry becomes empty.
        viewModel._state.value =
            viewModel._state.value.copy(
                busy = false,
                drafts =
                    viewModel._state.value.drafts +
                        (
                            snapshot.day to
                                if (viewModel._state.value.drafts[snapshot.day] == snapshot.draft) {
                                    ""
                                } else {
                                    viewModel._state.value.drafts[snapshot.day].orEmpty()
                                }
                        )
            )
        // Reload runs only after a successful append whose result is still current.
        viewModel.load()
    } catch (cause: Exception) {
        if (token != viewModel.tokens.token || viewModel.mutation != id) return
        // State drafts are left unchanged so the user can retry; the exception message, or a
        // generic fallback, prefixes the notice.
        viewModel._state.value =
            viewModel._state.value.copy(
                busy = false,
                error = (cause.message ?: "保存未成功") + " 草稿已保留；刷新核对后再保存。"
            )
    }
}
