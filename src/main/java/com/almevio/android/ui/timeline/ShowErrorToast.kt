/*
 * Error callback that shows the given message unchanged as a short toast.
 */
package com.almevio.android.ui.timeline

import android.content.Context
import android.widget.Toast

internal class ShowErrorToast(
    private val context: Context
) : (String) -> Unit {
    override operator fun invoke(error: String) {
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
    }
}
