/*
 * Test helpers: the stand-in backend for the tests (started once, on a free port, the app pointed
 * at it), and small Compose lookups.
 */
package com.almevio.android

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.almevio.android.network.RetrofitClient
import com.almevio.stub.StubServer
import org.junit.rules.ExternalResource

object TestBackend {
    val server: StubServer by lazy { StubServer.startForApp() }
}

/** Points the app at the stand-in before the activity starts (use it as the outer rule). */
class BackendRule : ExternalResource() {
    val server: StubServer get() = TestBackend.server

    override fun before() {
        System.setProperty("almevio.api.base", TestBackend.server.baseUrl)
        dropAppSingletons()
    }
}

fun ComposeTestRule.onAllNodesWithTextCount(text: String, substring: Boolean = false): Int =
    onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().size

/** The newest mail the stand-in "sent" to [to] (its outbox), or null. */
fun lastMail(to: String): com.almevio.stub.Mail? = TestBackend.server.store.lastMail(to)

/** The 6-digit code in the newest mail to [to]. */
fun mailedCode(to: String): String = Regex("\\b[0-9]{6}\\b").find(lastMail(to)!!.body)!!.value

/** Follows the link in the newest mail to [to], as the user's mail client would. */
fun followMailedLink(to: String) {
    val link = Regex("https?://\\S+").find(lastMail(to)!!.body)!!.value
    (java.net.URL(link).openConnection() as java.net.HttpURLConnection).run { inputStream.use { it.readBytes() }; disconnect() }
}

/** One HTTP call to the stand-in, answering the envelope's data. */
fun backendCall(method: String, path: String, body: Any? = null, token: String? = null): com.google.gson.JsonElement {
    val connection = java.net.URL(TestBackend.server.baseUrl + path).openConnection() as java.net.HttpURLConnection
    connection.requestMethod = method
    connection.setRequestProperty("Content-Type", "application/json")
    token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
    if (body != null) {
        connection.doOutput = true
        connection.outputStream.use { it.write(com.google.gson.Gson().toJson(body).toByteArray()) }
    }
    val text = (if (connection.responseCode < 400) connection.inputStream else connection.errorStream).use { String(it.readBytes()) }
    val reply = com.google.gson.JsonParser.parseString(text).asJsonObject
    check(reply["success"].asBoolean) { "$method $path: $text" }
    return reply["data"]
}

/** A fresh account registered through the stand-in, the way the app registers one. */
class TestAccount(val email: String, val password: String, val nickname: String, val token: String, val userJson: String)

private var accountCounter = 0

fun registerAccount(nickname: String = "测试用户"): TestAccount {
    val email = "user${++accountCounter}-${System.nanoTime()}@example.com"
    val password = "secret123"
    backendCall("POST", "auth/pre-register", mapOf("email" to email))
    followMailedLink(email)
    val captcha = backendCall("GET", "captcha/generate").asJsonObject
    val (a, b) = Regex(">([0-9]+) \\+ ([0-9]+) = \\?<").find(captcha["captchaSvg"].asString)!!.destructured
    val session = backendCall("POST", "auth/complete-registration", mapOf(
        "email" to email, "nickname" to nickname, "password" to password,
        "captchaId" to captcha["captchaId"].asString, "captchaAnswer" to (a.toInt() + b.toInt()).toString(),
    )).asJsonObject
    return TestAccount(email, password, nickname, session["token"].asString, session["user"].toString())
}

/**
 * A logged-in app: points the app at the stand-in, registers a fresh account there and seeds the
 * session the way the app restores one (privacy consent given, auth_token and user_info stored).
 * Use it instead of [BackendRule] as the outer rule: `@get:Rule(order = 0) val session = LoggedInRule()`.
 */
class LoggedInRule(private val nickname: String = "测试用户") : ExternalResource() {
    val server: StubServer get() = TestBackend.server
    lateinit var account: TestAccount

    override fun before() {
        System.setProperty("almevio.api.base", TestBackend.server.baseUrl)
        dropAppSingletons()
        account = registerAccount(nickname)
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        context.getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE).edit()
            .putBoolean("privacy_agreed", true).commit()
        context.getSharedPreferences("almevio_prefs", android.content.Context.MODE_PRIVATE).edit()
            .putString("auth_token", account.token).putString("user_info", account.userJson).commit()
    }
}

/**
 * The stand-in answers 500 to the next request that stores a new row in the account's [table] (the
 * row is not kept), as a server failing mid-save; later rows are stored as usual.
 */
fun LoggedInRule.failNextInsert(table: String) {
    val store = server.store
    synchronized(store) {
        val owner = store.account(account.email)!!
        owner.tables[table] = object : ArrayList<com.google.gson.JsonObject>(owner.table(table)) {
            private var armed = true

            override fun add(element: com.google.gson.JsonObject): Boolean {
                if (armed) { armed = false; throw com.almevio.stub.Reply.Failure(500, "服务暂时不可用", "SERVER_ERROR") }
                return super.add(element)
            }
        }
    }
}

/** Consent given but logged out: the app starts on the entry screen (outer rule, like [BackendRule]). */
class ConsentedRule : ExternalResource() {
    val server: StubServer get() = TestBackend.server

    override fun before() {
        System.setProperty("almevio.api.base", TestBackend.server.baseUrl)
        dropAppSingletons()
        androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
            .getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE).edit()
            .putBoolean("privacy_agreed", true).commit()
    }
}

/**
 * Singletons that keep the first application they saw (whose preferences hold the session token)
 * for the whole process: the app's Retrofit, the open-record store, the calendar mirror and
 * lifecycle's AndroidViewModelFactory. Each test runs in a fresh application, so the outer rules
 * drop them before the test; otherwise a test would read an earlier test's session.
 */
fun dropAppSingletons() {
    listOf(
        com.almevio.android.network.RetrofitClient::class.java to "cachedRetrofit",
        com.almevio.android.ui.workspace.MobileOpenRecordStore::class.java to "instance",
        com.almevio.android.data.manager.CalendarReverseSync::class.java to "instance",
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java to "_instance",
    ).forEach { (type, name) -> type.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
}

/** The main graph with the view models MainScreen hands it, for tests that open a route directly. */
@androidx.compose.runtime.Composable
fun MainGraph(nav: androidx.navigation.NavHostController, onLogout: () -> Unit = {}) {
    val context = androidx.compose.ui.platform.LocalContext.current.applicationContext
    com.almevio.android.ui.main.MainScreenNavHost(
        androidx.compose.foundation.layout.PaddingValues(), nav,
        androidx.compose.runtime.remember { com.almevio.android.viewmodel.HomeViewModel(context) },
        androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(com.almevio.android.ui.navigation.Screen.Home.route) },
        androidx.lifecycle.viewmodel.compose.viewModel(), context, onLogout, androidx.lifecycle.viewmodel.compose.viewModel(),
        androidx.compose.runtime.remember { com.almevio.android.viewmodel.DailyReviewViewModel(context) },
        androidx.compose.runtime.remember { com.almevio.android.viewmodel.TagManagementViewModel(context) },
    )
}

/**
 * Registers the plain ComponentActivity that createComposeRule launches (the app manifest has none),
 * as a launcher activity for screens that ask for the launch intent.
 */
class ComposeHostRule : ExternalResource() {
    override fun before() {
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        val component = android.content.ComponentName(context, androidx.activity.ComponentActivity::class.java)
        org.robolectric.Shadows.shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(component)
            addIntentFilterForActivity(component, android.content.IntentFilter(android.content.Intent.ACTION_MAIN).apply {
                addCategory(android.content.Intent.CATEGORY_LAUNCHER)
            })
        }
    }
}

/**
 * Window qualifiers for a test that opens a dialog holding a text field (`@Config(qualifiers =
 * DIALOG_TEXT_QUALIFIERS)`). In a window wider than Robolectric's default 320dp such a dialog is
 * laid out again on every frame once its field has focus, so Compose never goes idle
 * (robolectric/robolectric#8460); at 320dp it settles. Keep the clock running (no
 * `mainClock.autoAdvance = false`): a paused clock makes performScrollToNode spin.
 */
const val DIALOG_TEXT_QUALIFIERS = "w320dp-h891dp"
