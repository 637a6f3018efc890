/*
 * Keys a tag node by its fullPath; equal paths give equal keys.
 */
package com.almevio.android.ui.tag

private object TagFullPathKey : (TagNode) -> String {
    override fun invoke(node: TagNode): String = node.fullPath
}
