/*
 * Loads account, membership and paged order snapshots, and sends profile, password and order-check
 * requests for the signed-in account. Each public method reads the owner token once, then sends
 * every request through call, which throws CancellationException if the owner changed before or
 * after the request. This keeps a result from an earlier login from being returned. Order pages
 * are merged into the previous snapshot by order id.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.CancellationException

internal class MobilePortalEngine(
    private val api: MobileLibraryAPI,
    private val owner: () -> String?,
) {
    /**
     * A null or blank owner fails here with IllegalStateException, before any request is sent.
     */
    private fun token(): String = owner()?.takeIf(String::isNotBlank)
        ?: throw IllegalStateException("请先登录同一账号")

    // Cancels when the signed-in account no longer matches the token, before and after the request.
    private suspend fun call(
        path: String,
        token: String,
        method: String = "GET",
        body: JsonObject? = null,
    ): JsonObject {
        if (owner() != token) throw CancellationException()
        return api.call(path, method, body).also {
            if (owner() != token) throw CancellationException()
        }
    }

    suspend fun load(
        kind: MobilePortalKind,
        previous: MobilePortalSnapshot? = null,
        more: Boolean = false,
    ): MobilePortalSnapshot {
        val token = token()
        return when (kind) {
            MobilePortalKind.ACCOUNT -> MobilePortalSnapshot(
                account = MobileAccountInfo.parse(call("/auth/me", token)),
            )
            MobilePortalKind.MEMBER -> {
                val info = call("/subscription/info", token)
                // Pricing is optional; failures other than cancellation leave it empty.
                val pricing = try {
                    call("/subscription/pricing", token)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    null
                }
                MobilePortalSnapshot(member = MobileMemberInfo.parse(info, pricing))
            }
            MobilePortalKind.ORDERS -> {
                // Example: with more and a previous page of 2, page 3 is requested. Without more,
                // or with no previous snapshot, page 1 is requested.
                val page = if (more) (previous?.page ?: 0) + 1 else 1
                val payload = MobileLibraryRules.data(call("/subscription/orders?page=$page&limit=10", token))
                val listed = payload["orders"] as? JsonArray
                    ?: throw IllegalStateException("订单列表未能读取")
                val incoming = listed.map { MobilePortalOrder.parse(it.asJsonObject) }
                val current = if (more) previous?.orders.orEmpty() else emptyList()
                // Keying by id lets a re-sent order replace its earlier copy in place rather than
                // being listed twice.
                val merged = current.associateBy(MobilePortalOrder::id).toMutableMap()
                val before = merged.size
                incoming.forEach { merged[it.id] = it }
                // If a full page of 10 adds no new id, the server has repeated a page, so loading
                // stops with an error.
                if (more && incoming.size >= 10 && merged.size <= before) {
                    throw IllegalStateException("订单分页重复，请重新读取")
                }
                val pagination = libObject(payload["pagination"])
                // A missing page size falls back to 10, and zero or a negative value becomes 1.
                val pageSize = libNumber(pagination["pageSize"])?.toInt()?.coerceAtLeast(1) ?: 10
                val orders = merged.values.toList()
                val total = libNumber(pagination["total"])
                // Example: with page size 10 and a total of 25, page 2 gives 20 < 25, so hasMore
                // is true. Page 3 gives 30, so hasMore is false. With no total, a page as large as
                // the page size counts as possibly having more.
                val hasMore = total?.let { pageSize * page < it } ?: (incoming.size >= pageSize)
                MobilePortalSnapshot(
                    orders = orders,
                    page = page,
                    more = hasMore,
                )
            }
        }
    }

    suspend fun profile(nickname: String? = null, zone: String? = null) {
        val token = token()
        val body = JsonObject()
        // Only the given fields are added, so calling with both arguments null sends an empty
        // object.
        nickname?.let { body.addProperty("nickname", MobilePortalRules.nickname(it)) }
        zone?.let {
            // The zone must equal the first value of one of the pairs in MobilePortalRules.zones.
            // Otherwise require throws IllegalArgumentException and nothing is sent.
            require(MobilePortalRules.zones.any { item -> item.first == it }) { "请选择支持的时区" }
            body.addProperty("timezone", it)
        }
        MobileLibraryRules.data(call("/auth/profile", token, "PUT", body))
    }

    suspend fun password(oldPassword: String, newPassword: String, confirmPassword: String) {
        val token = token()
        val body = MobilePortalRules.password(oldPassword, newPassword, confirmPassword)
        MobileLibraryRules.data(call("/auth/password", token, "PUT", body))
    }

    suspend fun checkOrder(no: String) {
        val token = token()
        // The order number goes through MobilePortalRules.encodedOrder before it is placed in the
        // path.
        MobileLibraryRules.data(call("/subscription/order/${MobilePortalRules.encodedOrder(no)}", token))
    }
}
