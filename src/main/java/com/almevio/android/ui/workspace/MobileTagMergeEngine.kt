/*
 * Runs tag merges through the "/users/tags/move" PUT endpoint in two steps. preview sends a
 * preview body and parses the reply into a MergePreview, and execute takes such a preview and
 * verifies the reply. Each request reads the owner before and after the network call. A missing,
 * blank or changed owner aborts it with CancellationException.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import java.util.concurrent.CancellationException

class MobileTagMergeEngine(
    private val api: MobileLibraryAPI,
    private val owner: () -> String?
) {
    /**
     * With no signed-in owner, the request never starts, and the call fails the same way as a
     * cancellation.
     */
    private fun current(): String = owner()?.takeIf { it.isNotBlank() } ?: throw CancellationException("账户已切换")

    // The result is discarded when the signed-in owner changed while the request was running.
    private suspend fun call(body: JsonObject): JsonObject {
        val started = current()
        val response = api.call("/users/tags/move", "PUT", body)
        // If the owner read after the response differs from the one read before it, the response
        // is thrown away.
        if (owner() != started) throw CancellationException("账户已切换")
        return response
    }

    suspend fun preview(source: String, target: String): MobileTagChronicleRules.MergePreview =
        MobileTagChronicleRules.parsePreview(call(MobileTagChronicleRules.previewBody(source, target)))

    suspend fun execute(source: String, target: String, preview: MobileTagChronicleRules.MergePreview) {
        call(MobileTagChronicleRules.executeBody(source, target, preview))
            .let(MobileTagChronicleRules::verifyExecuted)
    }
}
