/*
 * Builds the family engine for token and returns what its execute produces from make.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

internal suspend fun MobileWorkspaceViewModel.familyWrites(token: String, make: (List<Todo>) -> List<MobileTodoWrite>): List<MobileTodoWrite> = familyEngine(token).execute(make)
