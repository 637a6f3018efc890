/*
 * Takes a title, a note and a completion callback, and runs only the callback.
 */
package com.almevio.android.ui.workspace

// kotlin/jvm/functions/Function3<kotlin/String, kotlin/String, kotlin/jvm/functions/Function0<kotlin/Unit>, kotlin/Unit>
internal object MobileTaskDetailContentLambda24 : (String, String, () -> Unit) -> Unit {
  override operator fun invoke(
    title: String,
    note: String,
    done: () -> Unit,
  ) {
    // The title and note are dropped, and done always runs exactly once.
    done()
  }
}
