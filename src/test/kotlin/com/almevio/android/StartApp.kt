/*
 * The start command (see README): starts the stand-in backend, then MainActivity under
 * Robolectric, and writes what the first screen shows under target/start/: its text
 * (screen.txt) and a picture of each window (screen-N.png, the last one on top), drawn in software.
 * Not part of the test suite (its name matches no test pattern); run with -Dtest=StartApp.
 */
package com.almevio.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.printToString
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitForIdle()
        val out = File("target/start").apply { mkdirs() }
        val roots = compose.onAllNodes(isRoot())
        val text = StringBuilder("stand-in backend: ${backend.server.baseUrl}\n")
        for (i in 0 until roots.fetchSemanticsNodes().size) text.append(roots[i].printToString(maxDepth = Int.MAX_VALUE)).append('\n')
        // Each window's root view (the activity's, then a dialog's on top), drawn in software.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        val count = views.size
        compose.runOnUiThread {
            views.filterIsInstance<View>().forEachIndexed { i, view ->
                val image = Bitmap.createBitmap(maxOf(1, view.width), maxOf(1, view.height), Bitmap.Config.ARGB_8888)
                view.draw(Canvas(image))
                File(out, "screen-$i.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        File(out, "screen.txt").writeText(text.toString())
        println(text)
        println("wrote ${out.absolutePath}/screen.txt and $count PNG(s)")
    }
}
