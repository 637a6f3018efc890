/*
 * Adds the tag advisor's question-and-answer rows to a lazy list. Because the class implements a
 * function type, it can be passed wherever a LazyListScope block is expected. The question row is
 * always added. A row of tags follows only while askResult holds a value, and the shared
 * MutableState fields link the two rows.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableState
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.CoroutineScope

// 问答列表内容
internal class MobileTagAdvisorAskList(
    private val colors: ColorScheme, // 颜色方案
    private val askInput: MutableState<String>, // 用户输入的问题
    private val askLoading: MutableState<Boolean>, // 问答加载状态
    private val tokens: TokenManager, // Token 管理器
    private val scope: CoroutineScope, // 协程作用域
    private val askError: MutableState<String?>, // 错误信息
    private val onDismiss: () -> Unit, // 关闭回调
    private val onMembership: () -> Unit, // 会员入口回调
    private val existingTags: List<String>, // 现有标签
    private val askResult: MutableState<TagAskResult?>, // 问答结果
    private val addedAskTags: MutableState<Set<String>>, // 已添加的标签集合
    private val savingAskTag: MutableState<String?>, // 正在保存的标签
    private val context: Context, // Android 上下文
    private val onTagsUpdated: () -> Unit // 标签更新回调
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // 添加问答输入框项
        scope.item { MobileTagAdvisorAskItem(colors, askInput, askLoading, tokens, this@MobileTagAdvisorAskList.scope, askError, onDismiss, onMembership, existingTags, askResult) }
        
        // 如果有问答结果，添加标签显示项
        askResult.value?.let { result ->
            scope.item {
                // The result is read from askResult when invoke runs, so the list has to be
                // rebuilt for a new result to show.
                MobileTagAdvisorTagsItem(colors, result, addedAskTags, savingAskTag, tokens, this@MobileTagAdvisorAskList.scope, context, onTagsUpdated)
            }
        }
    }
}
