package com.almevio.android.ui.workspace

import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.data.model.Todo
import java.util.concurrent.CancellationException

class MobileTodoCreation(
    private val api: MobileTodoCreationAPI,
    private val owner: () -> String?,
) {
    /**
     * The first request and owner passed to save are kept; later calls reuse them and ignore new
     * input.
     */
    private var snapshot: CreateTodoRequest? = null
    private var token: String? = null
    var parent: Todo? = null
        private set
    private var statusApplied = false
    /**
     * Index of the next child title to create; it advances only after a create succeeds or is
     * confirmed on the server.
     */
    private var next = 0
    /**
     * True while a child create is in flight or has failed without a reply, so a retry checks the
     * server before creating again.
     */
    private var uncertain = false

    suspend fun save(input: CreateTodoRequest, expectedOwner: String?): Todo {
        fun checkOwner() {
            if (owner() != expectedOwner || (token != null && token != expectedOwner)) throw CancellationException()
        }
        checkOwner()
        if (snapshot == null) { snapshot = input; token = expectedOwner }
        val request = snapshot!!
        if (parent == null) {
            // The parent is created on its own; children follow one by one below.
            parent = api.create(request.copy(childTitles = emptyList()))
            checkOwner()
        }
        val parentID = parent?.id ?: error("已创建待办未返回编号，请刷新核对")
        if (!statusApplied) {
            if (request.status != null && request.status != "pending") {
                parent = api.status(parentID, request.status, if (request.isRecurring == true) request.taskDate else null)
                checkOwner()
            }
            statusApplied = true
        }
        val titles = request.childTitles
        fun tagsAt(i: Int): List<String> {
            val child = request.childTags.getOrNull(i).orEmpty()
            // A child with no tags of its own, or no entry at all, inherits the parent's tags.
            return child.takeIf(List<String>::isNotEmpty).orEmpty().ifEmpty { request.tags.orEmpty() }
        }
        while (next < titles.size) {
            val title = titles[next]
            val tags = tagsAt(next)
            if (uncertain) {
                // A previous create may have gone through without a reply; compare what the server
                // holds with how many such children should exist up to this one before retrying.
                val current = api.list()
                checkOwner()
                val currentCount = current.count { it.parentId == parentID && it.title == title && it.recordingTags == tags }
                // With titles A, B, A and the same tags, index 2 needs two matching children, so
                // finding only one existing A means the create is retried.
                val requiredCount = (0..next).count { titles[it] == title && tagsAt(it) == tags }
                if (currentCount >= requiredCount) {
                    next += 1
                    uncertain = false
                    continue
                }
                uncertain = false
            }
            uncertain = true
            api.create(
                CreateTodoRequest(
                    title = title,
                    tag = tags.firstOrNull(),
                    tags = tags,
                    status = "pending",
                    taskDate = request.taskDate,
                    parentId = parentID,
                ),
            )
            checkOwner()
            uncertain = false
            next += 1
        }
        return parent!!
    }
}
