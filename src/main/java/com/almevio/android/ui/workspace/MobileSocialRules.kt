/*
 * Client-side rules for choosing onboarding scenes and for writing community and private feedback
 * posts. A fixed scene catalog drives the toggle, the tag suggestions and the scene request check.
 * Other members validate image identifiers, paths and file signatures, build request bodies with
 * obj, and filter and merge message rows. The object holds no mutable state, and the body builders
 * throw IllegalArgumentException through require on invalid input.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

object MobileSocialRules {
    val scenes = listOf(
        MobileSceneChoice(
            "study", "学生 / 备考", "看清学习投入，安排复习节奏",
            listOf("上课", "自习", "刷题", "阅读", "休息"),
        ),
        MobileSceneChoice(
            "work", "职场工作", "记录项目、会议和自己的成长",
            listOf("工作", "项目", "会议", "沟通", "学习"),
        ),
        MobileSceneChoice(
            "creator", "自媒体创作", "从选题到发布，看见创作的每一步",
            listOf("选题", "写作", "拍摄", "剪辑", "运营"),
        ),
        MobileSceneChoice(
            "family", "家庭 / 育儿", "照顾家人，也留时间给自己",
            listOf("陪伴", "家务", "工作", "运动", "休息"),
        ),
        MobileSceneChoice(
            "life", "日常生活", "从小事开始，慢慢看清时间",
            listOf("工作", "学习", "运动", "娱乐", "休息"),
        ),
        MobileSceneChoice("custom", "自己设置", "按自己的习惯来", emptyList()),
    )

    /**
     * Unknown ids leave the list unchanged. Picking "custom" replaces every other choice, and any
     * other id drops "custom" and is added only while fewer than two remain, e.g. [study, work]
     * plus life stays [study, work].
     */
    fun toggle(selected: List<String>, id: String): List<String> {
        if (scenes.none { it.id == id }) return selected
        if (id in selected) return selected - id
        if (id == "custom") return listOf(id)
        val filtered = selected - "custom"
        return if (filtered.size < 2) filtered + id else selected
    }

    /**
     * Tags come out in catalog order, not selection order, and a tag shared by two scenes appears
     * once.
     */
    fun tags(selected: List<String>) = scenes
        .filter { it.id in selected }
        .flatMap { it.tags }
        .distinct()

    fun sceneBody(
        selected: List<String>,
        tags: List<String>,
        existing: List<String>,
        revision: Int,
        skip: Boolean,
    ): JsonObject {
        // A valid body means a non-negative revision, and either a skip with no tags or one to two
        // distinct known scenes with "custom" only on its own. Every tag must be a recommendation
        // of the selected scenes and must not already be in existing.
        val valid = revision >= 0 && (skip || (selected.isNotEmpty() && selected.size <= 2 &&
            selected.distinct().size == selected.size &&
            selected.all { item -> scenes.any { it.id == item } } &&
            (!selected.contains("custom") || selected.size == 1))) &&
            tags.all { it in this.tags(selected) && it !in existing } &&
            (!skip || tags.isEmpty())
        require(valid) { "请选择有效场景及推荐标签" }
        return obj(
            "choice" to if (skip) "skipped" else "selected",
            "scenes" to if (skip) emptyList<String>() else selected,
            "tags" to if (skip) emptyList<String>() else tags,
            "revision" to revision,
        )
    }

    /**
     * Matches the hyphenated 8-4-4-4-12 hex form, with 1–8 as the version digit and 8, 9, a or b
     * as the variant digit.
     */
    fun uuid(id: String) = Regex(
        "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[1-8][0-9a-fA-F]{3}-" +
            "[89abAB][0-9a-fA-F]{3}-[0-9a-fA-F]{12}$",
    ).matches(id)

    /**
     * Accepts only positive decimal numbers without leading zeros.
     */
    fun feedbackID(id: String) = Regex("^[1-9][0-9]*$").matches(id)

    fun mediaPath(value: String, privateFeedback: Boolean): String {
        if (!privateFeedback) {
            require(uuid(value)) { "图片标识无效" }
            return "/community/images/$value"
        }
        // Private paths may come as absolute http(s) URLs, which keep only the raw path, or as
        // relative paths with the query dropped.
        val source = if (value.startsWith("https://") || value.startsWith("http://")) {
            java.net.URI(value).rawPath
        } else {
            value.substringBefore('?')
        }
        // A literal "+" is escaped before decoding so that URLDecoder keeps it instead of turning
        // it into a space.
        val path = java.net.URLDecoder.decode(source.replace("+", "%2B"), "UTF-8")
        val name = path.removePrefix("/uploads/images/")
        // The name must be one segment directly under the images folder, so
        // "/uploads/images/a%20b.jpg?x=1" becomes "/feedback-attachments/a%20b.jpg".
        require(path.startsWith("/uploads/images/") && name.isNotEmpty() &&
            name != "." && name != ".." && name.none { it in "/\\%" || it.code < 0x20 }) {
            "图片地址无效"
        }
        return "/feedback-attachments/" + java.net.URLEncoder.encode(name, "UTF-8")
            .replace("+", "%20")
    }

    fun validImage(data: ByteArray, mime: String): Boolean {
        // Any MIME parameters after ";" are ignored, and the type is matched without regard to
        // case.
        if (data.isEmpty() || data.size > 5 * 1024 * 1024) return false
        return when (mime.substringBefore(';').lowercase()) {
            "image/png" -> validImageStarts(data, 137, 80, 78, 71, 13, 10, 26, 10)
            "image/jpeg" -> validImageStarts(data, 255, 216, 255)
            "image/webp" -> data.size >= 12 &&
                String(data, 0, 4) == "RIFF" && String(data, 8, 4) == "WEBP"
            "image/gif" -> data.size >= 6 && String(data, 0, 6) in setOf("GIF87a", "GIF89a")
            else -> false
        }
    }

    private fun validImageStarts(data: ByteArray, vararg expected: Int) =
        data.size >= expected.size && expected.indices.all { data[it].toInt().and(255) == expected[it] }

    fun postBody(kind: String, content: String, assets: List<JsonObject>, consent: Boolean): JsonObject {
        val text = content.trim()
        val private = kind == "private"
        require(kind in listOf("discussion", "suggestion", "private") &&
            assets.size <= 5 && text.length <= if (private) 5000 else 2000) {
            "请检查内容长度和图片数量"
        }
        // Private feedback needs at least 10 characters; a public post needs text or at least one
        // image.
        require(if (private) text.length >= 10 else text.isNotEmpty() || assets.isNotEmpty()) {
            if (private) "请填写10–5000字私密反馈" else "请填写文字或添加图片"
        }
        require(kind != "suggestion" || consent) { "请确认此建议可公开且不含个人信息" }
        return if (private) {
            // Each path is checked only so that mediaPath throws; its result is not used, and the
            // original paths are sent.
            assets.forEach { mediaPath(it.text("path"), true) }
            obj(
                "content" to text,
                "images" to assets.map { it.text("path") },
            )
        } else {
            require(assets.all { uuid(it.text("id")) }) { "公开图片标识无效" }
            obj(
                "content" to text,
                "kind" to kind,
                "assetIds" to assets.map { it.text("id") },
                "publicConsent" to (kind == "suggestion" && consent),
            )
        }
    }

    /**
     * Keeps private feedback that already has a reply, and interactions of the comment, reply or
     * feedback-reply kind.
     */
    fun personalMessages(rows: List<JsonObject>): List<JsonObject> = rows.filter { row ->
        when (row.text("kind")) {
            "private-feedback" -> row.text("reply").isNotBlank()
            "interaction" -> row.text("eventKind") in setOf("comment", "reply", "feedback-reply")
            else -> false
        }
    }

    /**
     * A later row with the same id replaces the earlier one but keeps its first position, e.g. old
     * [a, b] with rows [b2, c] gives [a, b2, c].
     */
    fun merge(old: List<JsonObject>, rows: List<JsonObject>) =
        (old + rows).associateBy { it.text("id") }.values.toList()
}
