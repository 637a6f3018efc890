/*
 * The stand-in backend's memory: accounts, their tokens, the mail it "sends" (no mail server can
 * be had, so mail lands in an outbox that is printed and that tests read), and per-account
 * collections that the area modules keep their rows in. Lives as long as the server runs.
 */
package com.almevio.stub

import com.google.gson.JsonObject
import java.util.UUID

class Account(val id: Int, var email: String, var password: String, var nickname: String) {
    var avatar: String? = null
    var settings = JsonObject()
    /** Tag name → colour, as User.tagColors reads it. */
    val tagColors = JsonObject()
    val createdAt: String = java.time.Instant.now().toString()

    /** Rows of each area ("records", "todos", …), each with an integer "id". */
    val tables = mutableMapOf<String, MutableList<JsonObject>>()

    fun table(name: String): MutableList<JsonObject> = tables.getOrPut(name) { mutableListOf() }
}

class Mail(val to: String, val subject: String, val body: String)

class Store {
    val accounts = mutableListOf<Account>()
    private val tokens = mutableMapOf<String, Account>()
    val outbox = mutableListOf<Mail>()
    /** Rows every account sees (community posts, comments, …), by collection name. */
    private val sharedTables = mutableMapOf<String, MutableList<JsonObject>>()
    /** Uploaded file bytes by name or id. */
    val files = mutableMapOf<String, ByteArray>()
    private var lastId = 0

    fun nextId(): Int = ++lastId

    fun shared(name: String): MutableList<JsonObject> = sharedTables.getOrPut(name) { mutableListOf() }

    fun account(email: String): Account? = accounts.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    fun accountForToken(token: String): Account? = synchronized(this) { tokens[token] }

    fun issueToken(account: Account): String = "tk_" + UUID.randomUUID().toString().replace("-", "").also { tokens["tk_$it"] = account }

    fun revokeTokens(account: Account) { tokens.values.removeAll { it === account } }

    fun send(to: String, subject: String, body: String) {
        outbox += Mail(to, subject, body)
        println("[stand-in mail] to=$to subject=$subject\n$body")
    }

    /** The newest mail to [to], for tests and the console. */
    fun lastMail(to: String): Mail? = synchronized(this) { outbox.lastOrNull { it.to.equals(to, ignoreCase = true) } }
}
