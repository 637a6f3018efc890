/*
 * Emits the rows of the record-search list into a LazyColumn each time it is invoked as the list's
 * content block. It reads the caller-owned mutable states at that moment. From them it emits
 * either one status row or one row per hit, then possibly a load-more row and a limited-results
 * row. The states and callbacks are only passed on to the item classes here, and this class writes
 * none of them.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance

/** 可回收 LazyColumn 分块。 */
internal class MobileRecordSearchLazyContent(
    private val searching: Boolean,
    private val loadingState: MutableState<Boolean>,
    private val hitsState: MutableState<List<MobileTimelineExtras.Hit>>,
    private val errorState: MutableState<String?>,
    private val requestState: MutableIntState,
    private val scheme: ColorScheme,
    private val onOpenDay: (String) -> Unit,
    private val hasMoreState: MutableState<Boolean>,
    private val moreState: MutableIntState,
    private val limitedState: MutableState<Int?>,
    private val onMembership: () -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(
        lazyColumn: LazyListScope,
    ) {
        val isSearching = searching
        // The order of these cases decides which message wins. While not searching, the hint
        // always shows. The loading text appears only while there are no hits yet, so existing
        // hits stay visible during a further load. An error message beats the empty message.
        // Example: searching, loading, 5 hits and no error gives null, so the hits are listed.
        val stage =
            when {
                !isSearching -> "输入关键词，或点上方标签快速反查历史时间记录"
                loadingState.value && hitsState.value.isEmpty() -> "正在搜索记录…"
                errorState.value != null -> errorState.value
                hitsState.value.isEmpty() -> "没有找到匹配的时间记录"
                else -> null
            }
        if (stage != null) {
            lazyColumn.item(
                key = null,
                contentType = null,
                content = composableLambdaInstance(
                    1070820649,
                    true,
                    RecordSearchStatusItem(
                        requestState = requestState,
                        scheme = scheme,
                        stage = stage,
                        errorState = errorState,
                    ),
                ) as (@Composable LazyItemScope.() -> Unit),
            )
        } else {
            run {
                // The hit list is read once, and that same snapshot feeds the keys, the content
                // types and the item content, so all three agree by index.
                val items = hitsState.value
                val key: ((MobileTimelineExtras.Hit) -> Any)? = HitKeyLambda
                val scheme1 = scheme
                val onOpenDay1 = onOpenDay
                val contentType = HitContentTypeLambda
                lazyColumn.items(
                    count = items.size,
                    key = if (key != null) HitKeyFunction(key, items) else null,
                    contentType = HitContentTypeFunction(contentType, items),
                    itemContent = composableLambdaInstance(
                        -632812321,
                        true,
                        HitItemContent(
                            items = items,
                            scheme = scheme1,
                            onOpenDay = onOpenDay1,
                        ),
                    ) as (@Composable LazyItemScope.(Int) -> Unit),
                )
            }
        }
        // Load-more is only offered below real hits, never under a status message.
        if (hasMoreState.value && stage == null) {
            lazyColumn.item(
                key = null,
                contentType = null,
                content = composableLambdaInstance(
                    935836768,
                    true,
                    LoadMoreItem(
                        scheme = scheme,
                        moreState = moreState,
                        loadingState = loadingState,
                    ),
                ) as (@Composable LazyItemScope.() -> Unit),
            )
        }
        val limited = limitedState.value
        // Unlike load-more, this row ignores stage, so it can also follow the empty or error
        // message once loading has stopped.
        if (limited != null && isSearching && !loadingState.value) {
            lazyColumn.item(
                key = null,
                contentType = null,
                content = composableLambdaInstance(
                    1256817569,
                    true,
                    LimitedItem(
                        scheme = scheme,
                        onMembership = onMembership,
                        limited = limited,
                    ),
                ) as (@Composable LazyItemScope.() -> Unit),
            )
        }
    }
}
