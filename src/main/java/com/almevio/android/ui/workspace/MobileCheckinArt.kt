/*
 * Names the check-in artwork files and picks a random background that differs from the previous
 * one.
 */
package com.almevio.android.ui.workspace

import kotlin.random.Random

object MobileCheckinArt {
    const val code = "mini-program-code.jpg"

    val backgrounds = listOf(
        "morning-lake.jpg",
        "coast-morning.jpg",
        "forest-light.jpg",
        "meadow-sun.jpg",
        "park-run.jpg",
        "mountain-path.jpg",
        "window-morning.jpg"
    )

    /**
     * A previous value not in the list leaves all seven backgrounds as choices.
     */
    fun next(previous: String, random: Random = Random.Default): String = backgrounds
        .filter { it != previous }
        .random(random)
}
