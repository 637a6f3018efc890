/*
 * Drives the community screen by keeping one MobileCommunityState in a StateFlow, updated by user
 * actions and by coroutines that call MobileSocialEngine for access, activity counts, posts,
 * private feedback, comments, feedback threads, notifications and messages. Each coroutine
 * captures a generation counter and the account token when it starts. It drops its result unless
 * both still match: generation guards list loads, and detailGeneration guards the open post or
 * thread. The compose draft and the submission intent live in MobileSocialLedger, which ledger.use
 * binds to an account and stash writes back to. start must succeed first, because it sets allowed,
 * which loadNow, compose and publish require.
 */
package com.almevio.android.ui.workspace

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.almevio.android.utils.TokenManager
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MobileCommunityViewModel(app: Application) : AndroidViewModel(app) {
    internal val tokens = TokenManager(app)
    val remote = MobileSocialRemote(app)
    private val ledger = MobileSocialLedger.shared
    /**
     * The token is passed as a lambda, so each engine call reads the token current at that moment
     * rather than the one present at construction.
     */
    internal val engine = MobileSocialEngine(remote, { tokens.getToken() }, ledger)
    /**
     * Holds the last-seen activity cursor per user, under the key built by seenKey.
     */
    private val seenPrefs = app.getSharedPreferences("tf-community-seen", android.content.Context.MODE_PRIVATE)
    /**
     * The token this state belongs to. Comparing it with tokens.getToken() detects an account
     * switch, and only clearAccount reassigns it.
     */
    private var owner = tokens.getToken()
    /**
     * Raised by each loadNow, close and clearAccount. Results from coroutines that captured an
     * older value are discarded.
     */
    private var generation = 0
    /**
     * Kept separate from generation so that a list reload does not invalidate an open post or
     * thread. Opening a detail, changing tab, toggling mine and going back all raise it.
     */
    private var detailGeneration = 0
    internal var cursor = ""
    /**
     * Taken from the messages response and reset when the account changes.
     */
    internal var messageCursor = ""
    /**
     * Part of the uncertain-send key for comments. It stays the same across retries of one reply
     * and is replaced only after a send succeeds or is confirmed, so a retry builds the same key.
     */
    private var commentIntent = UUID.randomUUID().toString()
    /**
     * Plays the same role as commentIntent, for private feedback thread replies.
     */
    private var threadIntent = UUID.randomUUID().toString()
    /**
     * Ids whose like request is in flight. Because add returns false for an id already present, a
     * second tap is ignored until the request's finally removes the id.
     */
    private val likes = mutableSetOf<String>()

    internal val _state = MutableStateFlow(MobileCommunityState())
    val state: StateFlow<MobileCommunityState> = _state.asStateFlow()

    /**
     * With no user, string interpolation of null makes the key "messages:null".
     */
    private fun seenKey() = "messages:${tokens.getUser()?.id}"
    private fun readCursor(): String = seenPrefs.getString(seenKey(), "").orEmpty()
    internal fun markCursor(value: String) {
        // Only values that begin with four digits, dash, two digits, dash, two digits and "T" are
        // stored, so a blank or malformed cursor never overwrites the saved one.
        if (Regex("^\\d{4}-\\d{2}-\\d{2}T").containsMatchIn(value)) {
            seenPrefs.edit().putString(seenKey(), value).apply()
        }
    }

    /**
     * Restores the saved cursor, binds the ledger to the current account and seeds the draft
     * fields from the ledger, so an unsent draft reappears in a new instance.
     */
    init {
        cursor = readCursor()
        ledger.use(owner)
        _state.value = _state.value.copy(kind = ledger.draftKind, text = ledger.draftText, assets = ledger.draftAssets)
    }

    // A result only applies while no newer load has started and the account is unchanged.
    internal fun live(g: Int, t: String?) = g == generation && t == tokens.getToken()
    fun currentToken(): String = tokens.getToken()
    /**
     * Writes nothing once the account has changed, so one account's draft never lands in the
     * ledger bound to another.
     */
    fun stash() {
        if (owner != tokens.getToken()) return
        val s = _state.value
        ledger.draftKind = s.kind; ledger.draftText = s.text; ledger.draftAssets = s.assets
    }

    /**
     * Stashes before raising both generations. In-flight results are then dropped, and allowed
     * turns false, so start must run again before lists load.
     */
    fun close() { stash(); generation++; detailGeneration++; _state.value = _state.value.copy(loading = false, detailLoading = false, allowed = false) }

    /**
     * Raising both generations first makes every pending coroutine stale. The cursor is then
     * reread under the new user's key, and the state resets to defaults, which clears the
     * on-screen draft.
     */
    fun clearAccount() {
        generation++; detailGeneration++; owner = tokens.getToken(); cursor = readCursor(); messageCursor = ""
        ledger.use(owner); _state.value = MobileCommunityState()
    }

    /**
     * Sets the initial tab and privacy mode without loading; start performs the first load.
     */
    fun initial(tab: String, privateFeedback: Boolean) {
        _state.value = _state.value.copy(tab = tab, privateMode = privateFeedback)
    }

    fun start() {
        // A token change since the last use resets everything before access is checked.
        if (owner != tokens.getToken()) clearAccount()
        val current = _state.value
        if (current.sending || current.uploading || current.loading) return
        // generation is captured but not raised here. loadNow raises it for the list request that
        // follows.
        val g = generation; val t = owner; _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            try {
                // A non-object response fails the cast and is handled as a failure, the same as a
                // network error.
                val access = engine.call("/community/access") as JsonObject
                if (!live(g, t)) return@launch
                // check throws with this message, and the catch shows it as the error.
                check(access.flag("canAccess")) { "当前无法使用交流，请稍后重试" }
                _state.value = _state.value.copy(loading = false, allowed = true)
                // Runs in the same coroutine, so the list and the counts load only after allowed
                // is true.
                loadNow(false); countsNow()
            } catch (e: Exception) {
                // Cancellation is rethrown so that clearing viewModelScope still stops the
                // coroutine.
                if (e is CancellationException) throw e
                if (live(g, t)) _state.value = _state.value.copy(loading = false, error = e.message ?: "交流暂时无法打开")
            }
        }
    }

    fun counts() { viewModelScope.launch { countsNow() } }
    /**
     * Rereads the cursor each time. With a stored cursor it is URL-encoded into the messages
     * parameter; with none, the request has no parameter.
     */
    internal suspend fun countsNow() {
        val g = generation; val s = owner; cursor = readCursor()
        try {
            val suffix = if (cursor.isBlank()) "" else "?messages=${URLEncoder.encode(cursor, "UTF-8")}"
            val data = engine.call("/community/activity$suffix") as JsonObject
            if (live(g, s)) {
                _state.value = _state.value.copy(unread = data.child("counts").count("messages"))
                // Only when no cursor was stored does the server's cursor become the baseline, and
                // markCursor persists it if it has the date shape. Failures here are ignored.
                if (cursor.isEmpty()) { cursor = data.text("cursor"); markCursor(cursor) }
            }
        } catch (e: Exception) { if (e is CancellationException) throw e }
    }

    fun chooseTab(tab: String) {
        // Ignored while anything is in flight. Raising detailGeneration drops any open post or
        // thread before the lists are cleared and reloaded.
        val s = _state.value; if (s.sending || s.uploading || s.detailLoading || s.loading) return
        detailGeneration++; _state.value = s.copy(tab = tab, mine = false, posts = emptyList(), feedbacks = emptyList(), selected = null, thread = null, selectedNotice = null, nextPosts = null, nextFeedback = null); load()
    }

    fun toggleMine() {
        val s = _state.value; if (s.sending || s.uploading || s.detailLoading || s.loading) return
        // While composing, this always selects mine and closes the composer; otherwise it flips
        // mine. For example, composing with mine already true keeps mine true.
        detailGeneration++; _state.value = s.copy(mine = s.composing || !s.mine, posts = emptyList(), feedbacks = emptyList(), selected = null, thread = null, selectedNotice = null, nextPosts = null, nextFeedback = null, composing = false); load()
    }

    fun privateMode(value: Boolean) {
        val s = _state.value; if (s.loading || s.sending) return
        // Clears both lists and their paging, so the reload starts from page 1.
        _state.value = s.copy(privateMode = value, posts = emptyList(), feedbacks = emptyList(), nextPosts = null, nextFeedback = null); load()
    }

    fun load(more: Boolean = false) { viewModelScope.launch { loadNow(more) } }
    private suspend fun loadNow(more: Boolean) {
        // The guards read a snapshot. Because start has just cleared loading, its call to loadNow
        // passes.
        val s = _state.value; if (!s.allowed || s.loading || s.sending || s.uploading) return
        // The pre-increment makes any earlier load stale, so only the newest load writes lists and
        // clears loading.
        val g = ++generation; val t = owner; _state.value = _state.value.copy(loading = true, error = null)
        try {
            // The announcements and messages tabs each make one request and return early. The
            // finally block still clears loading.
            if (!s.mine && s.tab == "announcements") {
                val data = engine.call("/notifications") as JsonObject
                check(data.get("notifications")?.isJsonArray == true)
                // unreadCount counts rows whose isRead flag is false.
                if (live(g, t)) { val items = data.rows("notifications"); _state.value = _state.value.copy(notices = items, unreadNotices = items.count { !it.flag("isRead") }) }
                return
            }
            if (!s.mine && s.tab == "messages") {
                val data = engine.call("/community/messages") as JsonObject
                if (live(g, t)) { _state.value = _state.value.copy(messages = MobileSocialRules.personalMessages(data.rows("messages"))); messageCursor = data.text("cursor") }
                return
            }
            // Three cases follow. Mine fetches own posts and feedback. The feedback tab in private
            // mode fetches feedback only. Anything else fetches public posts only.
            val private = s.mine || (s.tab == "feedback" && s.privateMode)
            // When loading more, a null nextPosts means there are no further pages, so no request
            // is made.
            val page = if (more) s.nextPosts else 1
            // Private feedback outside "mine" has no post list; "mine" loads both own posts and feedback.
            if ((!private || s.mine) && page != null) {
                val scope = if (private) "mine" else "public"
                // Public requests filter by kind: the feedback tab asks for suggestions and other
                // tabs for discussions. Mine sends no kind.
                val kind = if (private) "" else "&kind=${if (s.tab == "feedback") "suggestion" else "discussion"}"
                val data = engine.call("/community/posts?scope=$scope$kind&page=$page") as JsonObject
                check(data.get("posts")?.isJsonArray == true)
                if (!live(g, t)) return
                // nextPage is kept only if it is greater than the page just read. For example,
                // page 2 with nextPage 2, or with nextPage missing, gives null and ends paging.
                _state.value = _state.value.copy(posts = if (more) MobileSocialRules.merge(_state.value.posts, data.rows("posts")) else data.rows("posts"), nextPosts = libNumber(data.get("nextPage"))?.toInt()?.takeIf { it > page })
            } else if (!more) _state.value = _state.value.copy(posts = emptyList(), nextPosts = null)
            val thread = if (more) s.nextFeedback else 1
            if (private && thread != null) {
                val data = engine.call("/feedback?page=$thread&limit=20") as JsonObject
                check(data.get("feedbacks")?.isJsonArray == true)
                if (live(g, t)) {
                    // Next page from pagination: current 1 of 3 pages gives 2, and current 3 of 3
                    // gives null.
                    _state.value = _state.value.copy(feedbacks = if (more) MobileSocialRules.merge(_state.value.feedbacks, data.rows("feedbacks")) else data.rows("feedbacks"), nextFeedback = data.child("pagination").let { p -> if (p.count("current") < p.count("totalPages")) p.count("current") + 1 else null })
                }
            } else if (!more) _state.value = _state.value.copy(feedbacks = emptyList(), nextFeedback = null)
        } catch (e: Exception) { if (e is CancellationException) throw e; if (live(g, t)) _state.value = _state.value.copy(error = "本次未能更新，已有内容保留。") }
        finally { if (live(g, t)) _state.value = _state.value.copy(loading = false) }
    }

    fun compose() {
        val s = _state.value; if (!s.allowed || s.sending || s.uploading) return
        // An empty draft gets a new ledger intent. A draft with text or images keeps its intent,
        // so resubmitting it reuses the same intent.
        val fresh = s.text.isBlank() && s.assets.isEmpty(); if (fresh) ledger.intent = UUID.randomUUID().toString()
        // Default kind for an empty draft: on the feedback tab, "private" in private mode and
        // "suggestion" otherwise; "discussion" elsewhere.
        _state.value = s.copy(composing = true, composeError = null, kind = if (fresh) if (s.tab == "feedback") if (s.privateMode) "private" else "suggestion" else "discussion" else s.kind)
        stash()
    }

    /**
     * Hides the composer but keeps the draft in state and ledger.
     */
    fun collapse() { if (_state.value.sending || _state.value.uploading) return; stash(); _state.value = _state.value.copy(composing = false) }
    fun kind(value: String) {
        val s = _state.value; if (s.sending || s.uploading) return
        // Uploads are made for a specific kind, so switching kind is refused while images are
        // attached. An accepted switch resets consent.
        if (s.assets.isNotEmpty() && s.kind != value) { _state.value = s.copy(composeError = "切换公开或私密类型前，请先移除当前图片"); return }
        _state.value = s.copy(kind = value, consent = false); stash()
    }

    fun text(value: String) { if (_state.value.sending) return; _state.value = _state.value.copy(composeError = null, text = value); stash() }
    fun consent(value: Boolean) { if (_state.value.sending) return; _state.value = _state.value.copy(consent = value) }
    /**
     * Removes one image by position; an out-of-range index leaves the list unchanged.
     */
    fun remove(index: Int) { val s = _state.value; if (s.sending || s.uploading) return; _state.value = s.copy(assets = s.assets.filterIndexed { i, _ -> i != index }); stash() }

    fun upload(uris: List<Uri>, selectedBy: String) {
        // Runs only when the picker was opened by the current owner and that token is still
        // active.
        val s = _state.value; if (s.sending || s.uploading || selectedBy != owner || selectedBy != tokens.getToken()) return
        val g = generation; val t = owner; _state.value = s.copy(uploading = true, composeError = null)
        // Images are compressed and uploaded one at a time by uploadAssets.
        viewModelScope.launch { uploadAssets(uris, s, g, t) }
    }

    fun publish() {
        val s = _state.value; if (!s.allowed || s.sending || s.uploading) return
        // Stashing before the request keeps the draft if the process ends while sending.
        val g = generation; val t = owner; _state.value = s.copy(sending = true, composeError = null); stash()
        viewModelScope.launch {
            try {
                // The ledger intent goes with the submission. A failed attempt keeps it, so a
                // retry sends the same intent.
                engine.submit(s.kind, s.text, s.assets, s.consent, ledger.intent)
                if (!live(g, t)) return@launch
                // A fresh intent is made only after a confirmed success.
                ledger.intent = UUID.randomUUID().toString()
                _state.value = _state.value.copy(mine = true, sending = false, composing = false, text = "", assets = emptyList(), consent = false, notice = if (s.kind == "private") "已私密提交" else "已提交，可在我的发布中查看")
                // sending is already false, so loadNow's guard passes and the list reloads under
                // mine, where the new item can appear.
                stash(); loadNow(false)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // The draft and intent stay in place; only the error is shown.
                if (live(g, t)) _state.value = _state.value.copy(sending = false, composeError = e.message ?: "提交失败，草稿已保留")
            }
        }
    }

    fun like(row: JsonObject) {
        // Likes are accepted only for a UUID id, a published row and no request already in flight
        // for that id.
        val id = row.text("id"); if (!MobileSocialRules.uuid(id) || row.text("status") != "published" || !likes.add(id)) return
        val owner = this.owner; val g = generation
        viewModelScope.launch {
            try {
                // Sends the opposite of the liked flag on the row that was tapped, then applies
                // the server's liked and likeCount.
                val data = engine.call("/community/posts/$id/like", "PUT", obj("liked" to !row.flag("liked"))) as JsonObject
                if (!live(g, owner)) return@launch
                // Patches a deep copy, so JsonObjects held by the previous state are never
                // mutated.
                fun patch(item: JsonObject): JsonObject = item.deepCopy().apply { add("liked", data.get("liked")); add("likeCount", data.get("likeCount")) }
                val s = _state.value
                // selected is patched only when it is the same post; otherwise it stays as it was.
                _state.value = s.copy(posts = s.posts.map { item -> if (item.text("id") == id) patch(item) else item }, selected = s.selected?.takeIf { it.text("id") == id }?.let(::patch) ?: s.selected)
            } catch (e: Exception) { if (e is CancellationException) throw e; if (live(g, owner)) _state.value = _state.value.copy(error = "点赞未保存，请重试") }
            finally { likes.remove(id) }
        }
    }

    fun openPost(id: String) { viewModelScope.launch { openPostNow(id) } }
    /**
     * Returns true only when the post loaded and its comments were requested. Raising
     * detailGeneration discards any earlier detail load.
     */
    internal suspend fun openPostNow(id: String): Boolean {
        if (!MobileSocialRules.uuid(id) || _state.value.sending) return false
        val g = ++detailGeneration; val s = owner; _state.value = _state.value.copy(detailLoading = true, detailError = null)
        return try {
            val item = engine.call("/community/posts/$id") as JsonObject
            if (g != detailGeneration || s != tokens.getToken()) return false
            // A response for a different id is treated as a failure.
            check(item.text("id") == id)
            // detailLoading is cleared before commentsNow, because commentsNow returns early while
            // it is true. nextComments 1 makes it start from the first page.
            _state.value = _state.value.copy(selected = item, thread = null, selectedNotice = null, comments = emptyList(), nextComments = 1, detailLoading = false, commentText = "", replyTo = null)
            commentsNow(false); true
        } catch (e: Exception) { if (e is CancellationException) throw e; if (g == detailGeneration && s == tokens.getToken()) _state.value = _state.value.copy(selected = null, detailLoading = false, error = "内容不存在或暂不可用"); false }
    }

    fun comments(more: Boolean = false) { viewModelScope.launch { commentsNow(more) } }
    /**
     * Page 1 replaces the comments and later pages merge into the snapshot. A null nextComments or
     * an in-flight detail load stops the request.
     */
    private suspend fun commentsNow(more: Boolean) {
        val s = _state.value; val post = s.selected ?: return; val page = if (more) s.nextComments else 1; if (page == null || s.detailLoading) return
        val g = detailGeneration; val t = owner; _state.value = _state.value.copy(detailLoading = true, detailError = null)
        try {
            val data = engine.call("/community/posts/${post.text("id")}/comments?page=$page") as JsonObject
            check(data.get("comments")?.isJsonArray == true)
            // nextComments follows the same rule as nextPosts: it is kept only when it is greater
            // than the page just read.
            if (g == detailGeneration && t == tokens.getToken()) _state.value = _state.value.copy(comments = if (more) MobileSocialRules.merge(s.comments, data.rows("comments")) else data.rows("comments"), nextComments = libNumber(data.get("nextPage"))?.toInt()?.takeIf { it > page })
        } catch (e: Exception) { if (e is CancellationException) throw e; if (g == detailGeneration && t == tokens.getToken()) _state.value = _state.value.copy(detailError = "评论读取失败，请重试") }
        finally { if (g == detailGeneration && t == tokens.getToken()) _state.value = _state.value.copy(detailLoading = false) }
    }

    fun openThread(id: String) { viewModelScope.launch { openThreadNow(id) } }
    /**
     * The thread shows at once, using the known feedback row or a stub holding only the id, and
     * then loads its newest page.
     */
    internal suspend fun openThreadNow(id: String): Boolean {
        if (!MobileSocialRules.feedbackID(id) || _state.value.sending) return false
        detailGeneration++; val s = _state.value; val known = s.feedbacks.firstOrNull { it.text("id") == id }
        _state.value = s.copy(selected = null, thread = known ?: obj("id" to id), selectedNotice = null, threadRows = emptyList(), nextThread = 1, threadText = "", detailLoading = false)
        // If the loaded thread has no images, the full feedback row is looked up so they can be
        // shown.
        val loaded = threadNow(false); if (loaded && _state.value.thread?.strings("images").isNullOrEmpty()) feedbackOriginal(id)
        return loaded
    }

    /**
     * Pages through /feedback 20 rows at a time. It stops when the row is found, when the last
     * page is reached, or when the detail or account changes. Errors are ignored because the
     * thread is already on screen.
     */
    private suspend fun feedbackOriginal(id: String) {
        val g = detailGeneration; val t = owner; var page = 1
        try { while (g == detailGeneration && t == tokens.getToken()) {
            val data = engine.call("/feedback?page=$page&limit=20") as JsonObject
            if (g != detailGeneration || t != tokens.getToken()) return
            data.rows("feedbacks").firstOrNull { it.text("id") == id }?.let { _state.value = _state.value.copy(thread = it); return }
            // For example, totalPages 3 reads pages 1, 2 and 3; totalPages 0 stops after page 1.
            if (page >= data.child("pagination").count("totalPages")) return
            page++
        } } catch (e: Exception) { if (e is CancellationException) throw e }
    }

    fun thread(older: Boolean = false) { viewModelScope.launch { threadNow(older) } }
    private suspend fun threadNow(older: Boolean): Boolean {
        // older=true reads nextThread. A null value or an in-flight detail load stops the request.
        val s = _state.value; val item = s.thread ?: return false; val page = if (older) s.nextThread else 1; if (page == null || s.detailLoading) return false
        val g = detailGeneration; val t = owner; _state.value = _state.value.copy(detailLoading = true, detailError = null)
        return try {
            val data = engine.call("/feedback/${item.text("id")}/thread?page=$page") as JsonObject
            // Both a messages array and a non-empty feedback object are required; otherwise the
            // request counts as a failure.
            check(data.get("messages")?.isJsonArray == true && data.child("feedback").entrySet().isNotEmpty())
            if (g != detailGeneration || t != tokens.getToken()) return false
            val messages = data.rows("messages")
            // Copies the thread row and replaces only its content with the server's, keeping other
            // fields such as images.
            val original = item.deepCopy().apply { add("content", data.child("feedback").get("content")) }
            // For older pages, the fetched rows are passed first and the existing rows second, the
            // reverse of the comment and post merges.
            _state.value = _state.value.copy(thread = original, threadRows = if (older) MobileSocialRules.merge(messages, s.threadRows) else messages, nextThread = libNumber(data.get("nextPage"))?.toInt()?.takeIf { it > page }, detailLoading = false)
            true
        } catch (e: Exception) { if (e is CancellationException) throw e; if (g == detailGeneration && t == tokens.getToken()) _state.value = _state.value.copy(detailLoading = false, detailError = "私密对话读取失败，请重试"); false }
    }

    fun replyTo(row: JsonObject?) { if (!_state.value.sending) _state.value = _state.value.copy(replyTo = row) }
    /**
     * The flag chooses whether the text goes to the private thread draft or the comment draft.
     */
    fun replyText(value: String, privateFeedback: Boolean) {
        if (_state.value.sending) return
        val s = _state.value
        if (privateFeedback) { _state.value = s.copy(threadText = value) }
        else { _state.value = s.copy(commentText = value) }
    }

    fun sendReply(priv: Boolean) {
        val s = _state.value; if (s.sending || s.detailLoading) return
        val content = (if (priv) s.threadText else s.commentText).trim()
        val target = (if (priv) s.thread else s.selected) ?: return
        // Lengths are checked after trimming: 1 to 5000 characters for a private reply, 1 to 1000
        // for a comment.
        if (content.isEmpty() || content.length > if (priv) 5000 else 1000) { _state.value = s.copy(detailError = "请检查正文长度"); return }
        if (!priv && target.text("status") != "published") { _state.value = s.copy(detailError = "此内容暂时无法评论"); return }
        val path = if (priv) "/feedback/${target.text("id")}/thread" else "/community/posts/${target.text("id")}/comments"
        // The key joins path, intent, content and parent id, so only a repeat of the same reply
        // matches an earlier uncertain send.
        val intent = if (priv) threadIntent else commentIntent; val parent = s.replyTo?.text("id"); val key = "$path:$intent:$content:${parent ?: ""}"
        val g = detailGeneration; val t = owner
        viewModelScope.launch {
            // A send with an unknown outcome is not repeated; the refreshed list decides whether it arrived.
            if (ledger.uncertain.contains(key)) {
                // Reloads the first page and looks there for the reply.
                if (priv) threadNow(false) else commentsNow(false)
                if (g != detailGeneration || t != tokens.getToken()) return@launch
                // A private reply matches on content and a user sender. A comment matches on
                // content, the mine flag and the same replyToId, which is empty for a top-level
                // comment.
                val confirmed = (if (priv) _state.value.threadRows else _state.value.comments).any { candidate ->
                    candidate.text("content") == content && if (priv) candidate.text("senderKind") == "user" else candidate.flag("mine") && candidate.text("replyToId") == (parent ?: "")
                }
                // Confirmation clears the key and the draft, and a new intent makes the next reply
                // distinct.
                if (confirmed) {
                    ledger.uncertain.remove(key)
                    if (priv) { threadIntent = UUID.randomUUID().toString(); _state.value = _state.value.copy(threadText = "") }
                    else { commentIntent = UUID.randomUUID().toString(); _state.value = _state.value.copy(commentText = "", replyTo = null) }
                } else _state.value = _state.value.copy(detailError = "上次结果未确认，请刷新对话核对，暂不重复发送")
                return@launch
            }
            _state.value = _state.value.copy(sending = true, detailError = null)
            try {
                // Only comments carry replyToId; a top-level comment sends JSON null.
                val payload = obj("content" to content).also { if (!priv) it.add("replyToId", s.replyTo?.get("id") ?: JsonNull.INSTANCE) }
                engine.call(path, "POST", payload)
                if (g != detailGeneration || t != tokens.getToken()) return@launch
                if (priv) {
                    threadIntent = UUID.randomUUID().toString()
                    _state.value = _state.value.copy(sending = false, notice = "已提交", threadText = "")
                    // Reloads the newest page so the sent message appears.
                    threadNow(false)
                } else {
                    commentIntent = UUID.randomUUID().toString()
                    _state.value = _state.value.copy(sending = false, notice = "已提交", commentText = "", replyTo = null)
                    commentsNow(false)
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                if (g == detailGeneration && t == tokens.getToken()) {
                    // The send is recorded as uncertain unless the server explicitly rejected it.
                    // The next attempt with the same text then checks the list instead of
                    // resending.
                    if (e !is MobileSocialHTTPError || !e.rejected) ledger.uncertain.add(key)
                    _state.value = _state.value.copy(sending = false, detailError = "发送未确认，草稿已保留，请刷新核对。")
                }
            }
        }
    }

    /**
     * Raising detailGeneration discards any pending post, comment or thread load.
     */
    fun backDetail() { if (_state.value.sending) return; detailGeneration++; _state.value = _state.value.copy(selected = null, thread = null, selectedNotice = null, comments = emptyList(), threadRows = emptyList(), detailLoading = false, detailError = null) }
    /**
     * The notice shows at once. Unread notices are then marked read on the server and locally,
     * with the unread count recomputed.
     */
    fun openNotice(row: JsonObject) {
        _state.value = _state.value.copy(selectedNotice = row)
        if (row.flag("isRead")) return
        val t = owner
        viewModelScope.launch {
            try {
                engine.call("/notifications/${row.text("id")}/read", "POST", JsonObject())
                if (t == tokens.getToken()) {
                    val notices = _state.value.notices.map { if (it.text("id") == row.text("id")) it.deepCopy().also { copy -> copy.addProperty("isRead", true) } else it }
                    _state.value = _state.value.copy(notices = notices, unreadNotices = notices.count { !it.flag("isRead") })
                }
            } catch (e: Exception) { if (e is CancellationException) throw e; if (t == tokens.getToken()) _state.value = _state.value.copy(detailError = "公告已读状态未同步，请返回后重试") }
        }
    }

    fun openMessage(row: JsonObject) {
        // A private-feedback message or a feedback-reply event opens a feedback thread; any other
        // message opens a post. The target id is validated inside those calls.
        val replyKind = row.text("kind") == "private-feedback" || row.text("eventKind") == "feedback-reply"; val t = owner
        viewModelScope.launch {
            if (t != tokens.getToken()) return@launch
            val target = row.text("targetId")
            if (replyKind) openThreadNow(target) else openPostNow(target)
        }
    }
}
