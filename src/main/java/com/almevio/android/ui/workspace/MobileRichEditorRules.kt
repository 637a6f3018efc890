/*
 * Builds and post-processes the HTML for an in-app rich-text editor page. page returns a complete
 * document whose editable div is filled with the initial HTML and controlled through the script
 * functions cmd, insertImg, insertHtml and html. normalize and plainText clean up the HTML that is
 * read back. imageUrl joins a server origin with a root-relative image path.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonPrimitive
import kotlin.text.Regex
import kotlin.text.RegexOption

internal object MobileRichEditorRules {
    /**
     * Label and hex color pairs offered as text colors, kept in list order; highlightColors below
     * uses the same shape.
     */
    private val textColors = listOf("红" to "#FF3B30", "蓝" to "#007AFF", "绿" to "#34C759", "橙" to "#FF9500", "紫" to "#AF52DE", "灰" to "#8E8E93")
    private val highlightColors = listOf("黄" to "#FFF3CC", "绿" to "#D4EDDA", "蓝" to "#D1EDF2", "粉" to "#F8D7DA", "紫" to "#E3D9F2", "橙" to "#FFEBA6")

    /**
     * Returns the trimmed HTML, or an empty string when it holds only empty p or div blocks, br
     * tags and whitespace. For example, "<p><br></p>" gives "".
     */
    fun normalize(html: String): String = html.trim().takeUnless {
        it.matches(Regex("^(?:<(?:p|div)>(?:\\s|<br\\s*/?>)*</(?:p|div)>|<br\\s*/?>|\\s)*$", RegexOption.IGNORE_CASE))
    }.orEmpty()

    /**
     * Turns br and closing block tags into newlines before stripping the remaining tags, so
     * "<p>a</p><p>b</p>" becomes "a\nb\n" and is then trimmed to "a\nb". Runs of three or more
     * newlines collapse to one blank line.
     */
    fun plainText(html: String): String = html
        .replace(Regex("<br\\s*/?>", RegexOption.IGNORE_CASE), "\n")
        .replace(Regex("</(p|div|h\\d|li)>", RegexOption.IGNORE_CASE), "\n")
        .replace(Regex("<[^>]*>"), "")
        .replace("&nbsp;", " ")
        .replace("&amp;", "&")
        .replace("&lt;", "<")
        .replace("&gt;", ">")
        .replace(Regex("\n{3,}"), "\n\n")
        .trim()

    fun imageUrl(origin: String, path: String): String {
        // Accepts only root-relative paths: a leading "//" or any ".." fails with
        // IllegalArgumentException.
        require(path.startsWith("/") && !path.startsWith("//") && !path.contains("..")) { "图片地址无法识别" }
        // Trailing slashes are trimmed from the origin so they do not double the path's leading
        // slash.
        return origin.trimEnd('/') + path
    }

    // Keeps an embedded literal from closing the surrounding <script> element.
    fun script(literal: String): String = literal.replace("</", "<\\/")

    fun page(initialHtml: String, nonce: String, placeholder: String): String {
        // Encoding as a JSON string literal and then escaping "</" lets the HTML sit inside the
        // script as a string without ending the element.
        val safeInitialHtml = script(JsonPrimitive(initialHtml).toString())
        // The Content-Security-Policy runs only scripts carrying this nonce, so the meta tag and
        // the script tag must share the same value. insertHtml adds an empty paragraph after the
        // inserted markup.
        return """<!doctype html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1,maximum-scale=1">
<meta http-equiv="Content-Security-Policy" content="default-src 'none'; img-src https: http: data:; style-src 'unsafe-inline'; script-src 'nonce-$nonce'">
<style>html,body{margin:0;padding:0;background:#fff}#ed{min-height:60vh;padding:14px 16px 80px;font:16px/1.7 -apple-system,sans-serif;color:#222;outline:none;word-break:break-word}
#ed:empty:before{content:attr(data-ph);color:#aaa}#ed img{max-width:100%;border-radius:8px;display:block;margin:8px 0}#ed h2{font-size:20px;margin:10px 0}
#ed .tm-img-grid{display:grid;grid-template-columns:repeat(3,1fr);gap:6px;margin:10px 0}
#ed .tm-img-grid[data-cols="2"]{grid-template-columns:repeat(2,1fr)}
#ed .tm-img-grid[data-cols="3"]{grid-template-columns:repeat(3,1fr)}
#ed .tm-img-grid-cell{aspect-ratio:1/1;overflow:hidden;border-radius:8px;background:#f3f4f6}
#ed .tm-img-grid-cell img{width:100%;height:100%;object-fit:cover;margin:0;border-radius:0;display:block}</style></head>
<body><div id="ed" contenteditable="true" data-ph="$placeholder"></div>
<script nonce="$nonce">var ed=document.getElementById('ed');ed.innerHTML=$safeInitialHtml;
function cmd(c,v){ed.focus();document.execCommand(c,false,v||null)}
function insertImg(u){ed.focus();document.execCommand('insertHTML',false,'<p><img src="'+u+'" style="max-width:100%;border-radius:8px" /></p>')}
function insertHtml(h){ed.focus();document.execCommand('insertHTML',false,h+'<p><br></p>')}
function html(){return ed.innerHTML}</script></body></html>"""
    }

    // Toolbar scripts: each runs the page's cmd (document.execCommand on the editor).
    const val boldJs = "cmd('bold')"
    const val italicJs = "cmd('italic')"
    const val underlineJs = "cmd('underline')"
    const val strikeJs = "cmd('strikeThrough')"
    const val headingJs = "cmd('formatBlock','h2')"
    const val bodyJs = "cmd('formatBlock','p')"
    const val bulletJs = "cmd('insertUnorderedList')"
    const val numberedJs = "cmd('insertOrderedList')"
    const val alignLeftJs = "cmd('justifyLeft')"
    const val alignCenterJs = "cmd('justifyCenter')"
    const val alignRightJs = "cmd('justifyRight')"
    const val undoJs = "cmd('undo')"
    const val redoJs = "cmd('redo')"

    fun textColorJs(hex: String): String = "cmd('foreColor',${JsonPrimitive(hex)})"
    fun markColorJs(hex: String): String = "cmd('hiliteColor',${JsonPrimitive(hex)})"

    // Hands the editor's HTML to the bridge, which keeps it for origin (MobileRichEditorHost).
    fun flushBridgeJs(origin: String): String = "AndroidBridge.flush(${JsonPrimitive(origin)},html())"

    fun getTextColors(): List<Pair<String, String>> = textColors
    fun getHighlightColors(): List<Pair<String, String>> = highlightColors
}
