package com.almevio.android.ui.tag

// Prefixed so archived tag keys never clash with active tag paths in the same list
internal object ArchivedTagKeyPrefix : Function1<String, Any> {
    /**
     * For example, tag work gets key __archived__work, distinct from the active key work.
     */
    override operator fun invoke(it: String): String {
        return "__archived__" + it
    }
}
