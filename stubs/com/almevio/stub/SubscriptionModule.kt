/*
 * Stand-in backend, membership and billing: subscription/info answers every account as unpaid
 * (free plan, access inactive, the free AI quotas); subscription/pricing gives the three plans'
 * prices; subscription/order creates a pending order (payment link and a QR image served here);
 * subscription/order/{orderNo} and subscription/orders report the stored orders, always unpaid.
 * Nothing here ever pays: only a test may install [billing] (from test code) to see a member.
 */
package com.almevio.stub

import com.google.gson.JsonObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** What subscription/info reports for an account: its subscription object, or null for unpaid. */
fun interface Billing {
    fun subscription(account: Account): JsonObject?
}

object SubscriptionModule : StubModule {
    /** Unpaid (null) unless a test installs its own; the stand-in never sets it. */
    @Volatile var billing: Billing? = null

    /** Plan → (amount, original amount) in yuan. */
    private val prices = linkedMapOf("monthly" to (18.0 to 18.0), "yearly" to (168.0 to 216.0), "lifetime" to (268.0 to 298.0))

    override fun register(server: StubServer) {
        server.get("subscription/info") { call ->
            val account = call.user()
            val paid = billing?.subscription(account)
            Reply.ok(JsonObject().apply {
                add("subscription", (paid ?: JsonObject()).apply {
                    if (paid == null) {
                        addProperty("planType", "free")
                        addProperty("isActive", false)
                    }
                    // The free AI quotas, counted from the AI stand-in's uses this month.
                    for ((kind, name) in listOf("summary" to "aiSummaryQuota", "voice" to "aiVoiceQuota")) {
                        val used = AiModule.used(account, kind)
                        addProperty("${name}Total", AiModule.FREE_PER_MONTH)
                        addProperty("${name}Used", used)
                        addProperty("${name}Remaining", AiModule.FREE_PER_MONTH - used)
                    }
                })
                add("access", JsonObject().apply { addProperty("active", paid?.get("isActive")?.asBoolean ?: false) })
            })
        }
        server.get("subscription/pricing") { call ->
            call.user()
            Reply.ok(JsonObject().apply {
                add("pricing", JsonObject().apply {
                    for ((plan, price) in prices) add(plan, JsonObject().apply {
                        addProperty("amount", price.first)
                        addProperty("originalAmount", price.second)
                    })
                })
            })
        }
        server.post("subscription/order") { call ->
            val account = call.user()
            val plan = call.str("planType")
            val price = prices[plan] ?: throw Reply.Failure(400, "不支持的会员方案", "VALIDATION")
            val orderNo = "AV" + System.currentTimeMillis() + server.store.nextId()
            account.table("orders") += JsonObject().apply {
                addProperty("orderNo", orderNo)
                addProperty("planType", plan)
                addProperty("amount", price.first)
                addProperty("paymentStatus", "pending")
                addProperty("createdAt", Rows.now())
            }
            Reply.ok(JsonObject().apply {
                addProperty("orderNo", orderNo)
                addProperty("amount", price.first)
                addProperty("paymentUrl", "https://pay.example/almevio/order/$orderNo")
                addProperty("qrcode", "${server.baseUrl}subscription/order/$orderNo/qrcode.png")
            })
        }
        server.get("subscription/order/{orderNo}") { call ->
            val order = call.user().table("orders").firstOrNull { Rows.text(it, "orderNo") == call.params["orderNo"] }
                ?: throw Reply.Failure(404, "订单不存在", "NOT_FOUND")
            Reply.ok(JsonObject().apply {
                addProperty("orderNo", Rows.text(order, "orderNo"))
                addProperty("status", Rows.text(order, "paymentStatus"))
                addProperty("isPaid", false)
            })
        }
        // The QR image of an order: a plain square, fetched without a token as an image loader does.
        server.get("subscription/order/{orderNo}/qrcode.png", open = true) { _ ->
            val image = BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB)
            val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
            Reply(200, JsonObject(), png, "image/png")
        }
        server.get("subscription/orders") { call ->
            val orders = call.user().table("orders").reversed()
            val limit = call.query["limit"]?.toIntOrNull() ?: 10
            val (rows, pagination) = Rows.page(orders, call.query["page"]?.toIntOrNull() ?: 1, limit)
            pagination.addProperty("pageSize", limit)
            Reply.ok(JsonObject().apply {
                add("orders", StubServer.gson.toJsonTree(rows))
                add("pagination", pagination)
            })
        }
    }
}
