/*
 * The weekly journal from MainActivity against the stand-in: 我的 → 印记 → 周记; the first AI draft
 * is free, publish locks it, unlock and score it; the next AI draft meets the membership gate.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import com.almevio.android.LoggedInRule
import com.almevio.android.DIALOG_TEXT_QUALIFIERS
import com.almevio.android.MainActivity
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import java.time.Instant
import java.time.temporal.ChronoUnit
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Setup and checks go through backendCall with the session's token, while the screen is driven
 * through semantics actions.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = DIALOG_TEXT_QUALIFIERS)
class WeeklyJournalTest {
    @get:Rule(order = 0) val session = LoggedInRule()
    /**
     * Ordered between login and the activity rule, so the scene profile is already stored as
     * skipped, with empty scenes and tags, when MainActivity starts.
     */
    @get:Rule(order = 1) val sceneDone = object : ExternalResource() {
        override fun before() {
            backendCall("PUT", "users/scene-profile", mapOf("choice" to "skipped", "scenes" to emptyList<String>(), "tags" to emptyList<String>(), "revision" to 0), token = session.account.token)
        }
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each read takes the Monday of the workspace's current day; the journal path
     * uses that date.
     */
    private val week get() = MobileWeeklyRules.mondayOf(MobileWorkspaceRules.today())

    private fun journal() = backendCall("GET", "weekly-journals/$week", token = session.account.token).asJsonObject

    /** The stored status; an unsaved week has none yet (the publish may still be on its way). */
    private fun status() = journal()["status"]?.asString

    /**
     * Polls for up to 15 seconds, draining the main looper before each check, and turns a timeout
     * into an AssertionError that names the awaited step and keeps the cause.
     */
    private fun waitFor(what: String, condition: () -> Boolean) = try {
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); condition() }
    } catch (e: Throwable) {
        throw AssertionError("timed out: $what", e)
    }

    /**
     * Waits for an enabled node with this exact text and a click action, then fires OnClick on the
     * first match, so a button still shown disabled is not tapped.
     */
    private fun tap(text: String) {
        waitFor(text) { compose.onAllNodes(hasText(text) and hasClickAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText(text) and hasClickAction() and isEnabled()).onFirst()
            .performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    @Test
    fun firstAiDraftFreePublishUnlockScoreThenTheGate() {
        // Truncated to the minute, so the record is one whole hour ending at the current minute.
        val now = Instant.now().truncatedTo(ChronoUnit.MINUTES)
        // The record gives the week content; the draft theme awaited below contains its 写周报.
        backendCall("POST", "records", mapOf("content" to "写周报", "startTime" to now.minusSeconds(3600).toString(), "endTime" to now.toString(), "tags" to listOf("工作")), session.account.token)
        compose.waitForIdle()
        // More than one node may read 我的; requiring the Selected property picks the one that
        // carries selection state.
        compose.onNode(hasText("我的") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)).performSemanticsAction(SemanticsActions.OnClick)
        tap("印记")
        tap("周记")
        waitFor("free badge") { compose.onAllNodesWithTextCount("首篇免费") > 0 }
        tap("AI 生成周记草稿")
        // The draft opens in the editor; closing it keeps the draft on the page.
        tap("取消")
        waitFor("draft theme") { compose.onAllNodesWithTextCount("忙碌的一周：写周报") > 0 }
        tap("发布锁定")
        // Publishing is checked on the stored status, not the screen; unlocking returns it to
        // draft.
        waitFor("published") { status() == "published" }
        tap("解锁编辑")
        waitFor("unlocked") { status() == "draft" }
        tap("打分")
        tap("80")
        // The score is read only when it is a JSON primitive, so a missing or null score keeps the
        // wait going instead of throwing.
        waitFor("scored") { journal()["score"]?.takeIf { it.isJsonPrimitive }?.asInt == 80 }
        // The free first draft is used up, so the second request ends at the membership prompt.
        tap("AI 生成周记草稿")
        waitFor("membership gate") { compose.onAllNodesWithTextCount("了解会员 ›") > 0 }
    }
}
