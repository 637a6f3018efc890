/*
 * Stand-in backend, membership: subscription/info answers every account as unpaid (free plan,
 * access inactive, the free AI quotas), as billing stays unpaid in the stand-in.
 */
package com.almevio.stub

import com.google.gson.JsonObject

object SubscriptionModule : StubModule {
    override fun register(server: StubServer) {
        server.get("subscription/info") { call ->
            val account = call.user()
            Reply.ok(JsonObject().apply {
                add("subscription", JsonObject().apply {
                    addProperty("planType", "free")
                    addProperty("isActive", false)
                    // The free AI quotas, counted from the AI stand-in's uses this month.
                    for ((kind, name) in listOf("summary" to "aiSummaryQuota", "voice" to "aiVoiceQuota")) {
                        val used = AiModule.used(account, kind)
                        addProperty("${name}Total", AiModule.FREE_PER_MONTH)
                        addProperty("${name}Used", used)
                        addProperty("${name}Remaining", AiModule.FREE_PER_MONTH - used)
                    }
                })
                add("access", JsonObject().apply { addProperty("active", false) })
            })
        }
    }
}
