/*
 * Stand-in backend, membership: subscription/info answers every account as unpaid (free plan,
 * access inactive), as billing stays unpaid in the stand-in.
 */
package com.almevio.stub

import com.google.gson.JsonObject

object SubscriptionModule : StubModule {
    override fun register(server: StubServer) {
        server.get("subscription/info") { call ->
            call.user()
            Reply.ok(JsonObject().apply {
                add("subscription", JsonObject().apply { addProperty("planType", "free"); addProperty("isActive", false) })
                add("access", JsonObject().apply { addProperty("active", false) })
            })
        }
    }
}
