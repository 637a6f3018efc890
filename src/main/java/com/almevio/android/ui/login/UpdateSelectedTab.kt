/*
 * Records the chosen tab and clears the view model's error. The stored string later decides which
 * login call SubmitLogin makes, so it should match "emailCode" exactly.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class UpdateSelectedTab(
    private val viewModel: LoginViewModel,
    private val selectedTabState: MutableState<String>,
) : Lambda<Unit>(1),
    Function1<String, Unit> {
    override fun invoke(p1: String) {
        val it = p1
        selectedTabState.value = it
        viewModel.clearError()
    }
}
