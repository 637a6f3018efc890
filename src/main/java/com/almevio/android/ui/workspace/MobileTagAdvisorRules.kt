/*
 * Turns tag lists and AI service responses into the values the AI Tag Advisor screens show and
 * send. evaluateGuide and buildProfile both drop archived tags (and tags under them) first, then
 * score the remaining tree. buildProfile also packs that tree into the diagnosis payload. The
 * parse methods accept a body either wrapped in a "data" object or bare, and they skip malformed
 * rows instead of failing. For moves, partitionCoachActions decides what a user may see, moveBody
 * builds the request, and fallbackMergeOnConflict gives the merge flag for a retry after a 409.
 * Nothing here holds state, so calls can come in any order.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlin.math.roundToInt

/** Pure parsers and payload builders for the AI Tag Advisor. */
object MobileTagAdvisorRules {

    val starterRoles = listOf(
        "职场白领", "程序员 / 技术", "产品 / 运营", "自媒体 / 创作",
        "自由职业 / 创业", "学生 / 考证", "宝妈 / 奶爸", "健身 / 自我提升",
    )

    /** One-tap example questions for the tag Q&A. */
    val askExamples = listOf(
        "边吃午饭边看行业播客，该打什么标签？",
        "通勤路上听英语课，算学习还是通勤？",
        "帮朋友改简历，归工作还是社交？",
    )

    /**
     * Picks the banner from the active tree. The when checks tag count before root count. So 5
     * active tags always give STARTER, 20 tags over 10 roots give ORGANIZE, and 20 tags over
     * exactly 8 roots give NORMAL, because the test is strictly greater than 8.
     */
    fun evaluateGuide(customTags: List<String>, archivedTags: List<String>): TagGuideBanner {
        val archived = MobileLibraryRules.canonicalTags(archivedTags).toSet()
        val active = MobileLibraryRules.canonicalTags(customTags)
            .filter { t -> archived.none { a -> t == a || t.startsWith("$a/") } }
        val activeTagCount = active.size
        // Roots are the segment before the first "/". Empty roots, from paths that start with "/",
        // are not counted here, though buildProfile does count them.
        val rootCount = active.map { it.substringBefore('/') }.filter { it.isNotEmpty() }.distinct().size

        return when {
            activeTagCount < 8 ->
                TagGuideBanner(
                    kind = TagGuideKind.STARTER, rootCount = rootCount, totalCount = activeTagCount,
                    title = "🌱 30秒定制标签树",
                    subtitle = "当前仅 $activeTagCount 个活跃标签，让 AI 帮你快速搭好黄金三级分类骨架",
                    ctaLabel = "去定制 ✨", initialTab = 1,
                )
            rootCount > 8 ->
                TagGuideBanner(
                    kind = TagGuideKind.ORGANIZE, rootCount = rootCount, totalCount = activeTagCount,
                    title = "当前已有 $rootCount 个一级大类",
                    subtitle = "一级标签超过 8 个会让统计分散，建议收拢至 5~7 个核心方向",
                    ctaLabel = "去智能梳理与顾问 ✨", initialTab = 0,
                )
            else ->
                TagGuideBanner(
                    kind = TagGuideKind.NORMAL, rootCount = rootCount, totalCount = activeTagCount,
                    title = "✨ AI 时间管理标签顾问",
                    subtitle = "智能诊断与梳理 · 30秒定制标签树 · 打标归类问答",
                    ctaLabel = "进入顾问", initialTab = 0,
                )
        }
    }

    // ----- scene 1: tag tree health diagnosis -----

    /**
     * Rule-based health score plus the diagnosis payload:
     *
     * - the score starts from how well the root count fits, then hierarchy coverage adds or
     *   deducts and duplicate leaf names deduct,
     * - it is computed over the *active* tree (archived-namespace tags and their children
     *   excluded),
     * - the payload carries the active tags (at most 300) with recent-use counts.
     */
    fun buildProfile(
        account: MobileLibraryAccount,
        stats: Map<String, Double>,
    ): Pair<Int, JsonObject> {
        val archived = MobileLibraryRules.canonicalTags(account.archived).toSet()
        val active = MobileLibraryRules.canonicalTags(account.tags)
            .filter { t -> archived.none { a -> t == a || t.startsWith("$a/") } }
        // Unlike evaluateGuide, an empty leading segment counts as a root here.
        val roots = active.map { it.substringBefore('/') }.distinct()
        val nested = active.count { it.contains('/') }
        val hierarchyCoverage =
            if (active.isEmpty()) 0 else Math.round(nested * 100.0 / active.size).toInt()
        // Counts leaf names that occur more than once, not the extra copies. "A/x", "B/x" and
        // "C/x" count as 1.
        val duplicateLeafNames = active.groupingBy { it.substringAfterLast('/') }
            .eachCount().values.count { it > 1 }

        // Start from the root-count fit (4-7 roots scores best), then apply structure.
        var score = when {
            roots.size in 4..7 -> 88
            // Each root beyond 8 costs 5 points, capped at 35. For example, 10 roots start at 68,
            // and 15 or more roots all start at 43. Exactly 8 roots, 3 roots, or an empty tree
            // fall through to 78.
            roots.size > 8 -> 78 - ((roots.size - 8) * 5).coerceAtMost(35)
            roots.size < 3 && active.isNotEmpty() -> 66
            else -> 78
        }
        // The coverage penalty applies only to trees of at least 8 tags, so a small flat tree is
        // not marked down for being flat.
        score += if (hierarchyCoverage >= 45) 8 else if (hierarchyCoverage < 20 && active.size >= 8) -10 else 0
        // Each repeated leaf name costs 4 points, at most 16 in total.
        score -= (duplicateLeafNames * 4).coerceAtMost(16)
        // Worked example: 5 roots, 50% coverage and one repeated leaf give 88 + 8 - 4 = 92, which
        // is within the 25..98 clamp.
        val healthScore = score.coerceIn(25, 98)

        val tags = JsonArray()
        // Only the first 300 active tags go into the payload, but tagCount and rootCount below
        // still describe the whole active tree.
        for (path in active.take(300)) {
            val recentUses = stats[path] ?: 0.0
            tags.add(JsonObject().apply {
                addProperty("path", path)
                // Any positive usage is shown as at least 1, so 0.3 becomes 1 and 2.6 becomes 3.
                // Zero, negative and unknown paths become 0.
                addProperty("recentUses", if (recentUses > 0) recentUses.roundToInt().coerceAtLeast(1) else 0)
            })
        }
        val profile = JsonObject().apply {
            addProperty("healthScore", healthScore)
            addProperty("hierarchyCoverage", hierarchyCoverage)
            addProperty("tagCount", active.size)
            addProperty("rootCount", roots.size)
            addProperty("duplicateLeafCount", duplicateLeafNames)
            add("tags", tags)
        }
        return healthScore to profile
    }

    /** Parses the coach/diagnosis action payload, dropping no-op actions and malformed rows. */
    fun parseCoachResult(response: JsonObject, fallbackScore: Int): TagCoachResult {
        // Reads fields from the "data" object when there is one, otherwise from the response
        // itself.
        val root = response.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: response
        val analysis = root.get("analysis")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
        val actionsJson = root.get("actions")?.takeIf { it.isJsonArray }?.asJsonArray
        val actions = actionsJson?.mapNotNull { element ->
            val item = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            val oldPath = item.get("oldPath")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
            val newPath = item.get("newPath")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
            // Rows missing either path, or moving a path onto itself, are dropped because they
            // would change nothing.
            if (oldPath.isEmpty() || newPath.isEmpty() || oldPath == newPath) {
                return@mapNotNull null
            }
            // Blank category and kind get defaults. Kind is lowercased, so "MOVE" and "move" are
            // treated the same.
            TagCoachAction(
                category = item.get("category")?.takeIf { it.isJsonPrimitive }?.asString?.trim()
                    .orEmpty().ifBlank { "结构优化" },
                kind = item.get("kind")?.takeIf { it.isJsonPrimitive }?.asString?.trim()
                    ?.lowercase().orEmpty().ifBlank { "move" },
                oldPath = oldPath,
                newPath = newPath,
                reason = item.get("reason")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty(),
            )
        }.orEmpty()
        // A numeric score is truncated, so 87.9 becomes 87. A missing or non-numeric value makes
        // the caller's fallbackScore the result.
        val healthScore = root.get("healthScore")?.takeIf { it.isJsonPrimitive }
            ?.let { primitive -> runCatching { primitive.asDouble.toInt() }.getOrNull() }
        return TagCoachResult(
            healthScore = healthScore ?: fallbackScore,
            analysis = analysis,
            actions = actions,
        )
    }

    /**
     * Splits a diagnosis into (visible, locked). Non-members see the first two actions,
     * the rest are locked; members see everything.
     */
    fun partitionCoachActions(actions: List<TagCoachAction>, isMember: Boolean): Pair<List<TagCoachAction>, List<TagCoachAction>> {
        if (isMember) {
            return actions to emptyList()
        }
        // For example, 5 actions give 2 visible and 3 locked. With 2 or fewer actions, all are
        // visible and the locked list is empty.
        return actions.take(2) to actions.drop(2)
    }

    // ----- scene 2: tag tree reorganization -----

    /**
     * Builds a move request body. Previews pass `dryRun = true`; otherwise, when a
     * preview is given, its `operationId` and `revision` are sent along.
     */
    fun moveBody(
        action: TagCoachAction,
        dryRun: Boolean,
        preview: MobileTagChronicleRules.MergePreview? = null,
        mergeOverride: Boolean? = null,
    ): JsonObject {
        return JsonObject().apply {
            addProperty("oldPath", action.oldPath)
            addProperty("newPath", action.newPath)
            // mergeOverride takes precedence over the action's own flag, so a retry can send the
            // flag returned by fallbackMergeOnConflict.
            addProperty("merge", mergeOverride ?: action.isMerge())
            // A dry run never carries the preview's operationId or revision. Those are sent only
            // on a real call that has a preview.
            if (dryRun) {
                addProperty("dryRun", true)
            } else if (preview != null) {
                add("operationId", preview.operationId)
                add("revision", preview.revision)
            }
        }
    }

    /**
     * On a 409, a move whose message says the target already exists ("已经存在"/"已存在") is
     * retried as a merge, and a merge whose message says the path does not exist ("不存在")
     * is retried as a move. Returns the flipped merge flag to retry with, or null otherwise.
     */
    fun fallbackMergeOnConflict(initialMerge: Boolean, httpCode: Int, errorMessage: String?): Boolean? {
        // Any status other than 409 gives null, meaning no retry.
        if (httpCode != 409) {
            return null
        }
        val message = errorMessage.orEmpty()
        // Only a move (merge false) whose message reports that the target exists is switched to a
        // merge.
        if (!initialMerge && (message.contains("已经存在") || message.contains("已存在"))) {
            return true
        }
        // A merge whose message reports that something does not exist is switched back to a plain
        // move.
        if (initialMerge && (message.contains("已不存在") || message.contains("不存在"))) {
            return false
        }
        // Any other 409, including a null message (which becomes empty), gives null.
        return null
    }

    // ----- scene 3: role-based starter tree -----

    fun parseStarterTree(response: JsonObject): StarterTreeResult {
        val body = response.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: response
        val summary = body.get("summary")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
        val colors = mutableMapOf<String, String>()
        body.get("colors")?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()?.forEach { entry ->
            val hex = entry.value.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
            // A colour is kept only if its key is non-blank and its value starts with "#". No
            // further format check is done.
            if (entry.key.isNotBlank() && hex.startsWith("#")) {
                colors[entry.key] = hex
            }
        }
        val paths = linkedSetOf<String>()
        val roots = body.get("roots")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { element ->
            val item = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            val name = item.get("name")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
            if (name.isEmpty()) {
                return@mapNotNull null
            }
            val color = item.get("color")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
                .ifBlank { colors[name] ?: "#667eea" }
            if (color.startsWith("#")) {
                // putIfAbsent lets an existing top-level entry win in the returned map, even when
                // the root gave a different colour of its own.
                colors.putIfAbsent(name, color)
            }
            val description = item.get("description")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
            // The root's own path comes first, then its children in order. The linked set keeps
            // insertion order and drops duplicates.
            val subPaths = linkedSetOf<String>().apply { add(name) }
            item.get("children")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { child ->
                if (child.isJsonPrimitive) {
                    val leaf = child.asString.trim()
                    if (leaf.isNotEmpty()) {
                        subPaths.add("$name/$leaf")
                    }
                } else if (child.isJsonObject) {
                    val leafObject = child.asJsonObject
                    val leaf = leafObject.get("name")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
                    if (leaf.isEmpty()) {
                        // An object child with a blank name is skipped together with all of its
                        // children.
                        return@forEach
                    }
                    subPaths.add("$name/$leaf")
                    leafObject.get("children")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { grand ->
                        val grandName = grand.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
                        if (grandName.isNotEmpty()) {
                            // Paths go at most three levels deep, as name/leaf/grandchild.
                            // Anything nested deeper, and grandchildren that are objects, are
                            // ignored.
                            subPaths.add("$name/$leaf/$grandName")
                        }
                    }
                }
            }
            // The shared set merges paths from all roots, so a path repeated across roots appears
            // once.
            paths.addAll(subPaths)
            StarterTreeRoot(name = name, color = color, description = description, paths = subPaths.toList())
        }.orEmpty()

        // Also pick up any flat `paths` array returned alongside the roots.
        body.get("paths")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { element ->
            val path = element.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
            if (path.isNotEmpty()) {
                // Flat paths come after all root paths. They are only trimmed, not split or
                // checked against the roots.
                paths.add(path)
            }
        }
        return StarterTreeResult(summary = summary, roots = roots, allPaths = paths.toList(), colors = colors)
    }

    // ----- scene Q: natural-language tag Q&A -----

    fun parseAskResult(response: JsonObject, existingTags: List<String>): TagAskResult {
        val body = response.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: response
        val conclusion = body.get("conclusion")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
        val principleTip = body.get("principleTip")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
        // The full response is passed here, not the unwrapped body.
        val recommendations = MobileAiTagRules.parseRecommendations(response, existingTags)
        val quota = body.get("aiQuota")?.takeIf { it.isJsonObject }?.asJsonObject
        // Quota numbers are truncated to whole numbers. A missing quota object or a non-numeric
        // value leaves them null.
        val remaining = quota?.get("todayRemaining")?.takeIf { it.isJsonPrimitive }
            ?.let { primitive -> runCatching { primitive.asDouble.toInt() }.getOrNull() }
        val dailyLimit = quota?.get("dailyLimit")?.takeIf { it.isJsonPrimitive }
            ?.let { primitive -> runCatching { primitive.asDouble.toInt() }.getOrNull() }
        return TagAskResult(
            conclusion = conclusion, principleTip = principleTip, recommendations = recommendations,
            todayRemaining = remaining, dailyLimit = dailyLimit,
        )
    }
}
