/*
 * The account switcher (route account_switcher): the current account, the other saved accounts with
 * switch and remove (each behind a confirm dialog) and an add-account card that logs out to the
 * entry screen so another account can sign in.
 */
package com.almevio.android.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.SavedAccount
import com.almevio.android.utils.AccountManager
import com.almevio.android.utils.TokenManager

/**
 * onLogout is the add-account path, and onSelectAction runs after a confirmed switch. Both dialogs
 * are driven by the nullable states below.
 */
@Composable
fun AccountSwitcherScreen(onBack: () -> Unit, onLogout: () -> Unit, onSelectAction: () -> Unit) {
    val context = LocalContext.current
    // The current account is read once per composition. currentEmail is re-read from TokenManager
    // on every recomposition.
    val currentAccount = remember { AccountManager.getCurrentAccount(context) }
    val currentEmail = TokenManager(context).getUser()?.email ?: ""
    // The saved accounts are held in state, so removing one updates the list without leaving the
    // screen.
    val savedAccounts = remember { mutableStateOf(AccountManager.getSavedAccounts(context)) }
    // A non-null value opens the matching dialog; clearing it back to null closes the dialog.
    val confirmSwitch = remember { mutableStateOf<SavedAccount?>(null) }
    val confirmDelete = remember { mutableStateOf<SavedAccount?>(null) }
    Scaffold(
        topBar = { TopAppBar(title = { Text("切换账号") }, navigationIcon = { NavigateBackIconContent(onBack)() }) },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = AccountLazyListContent(currentAccount, savedAccounts, currentEmail, confirmSwitch, confirmDelete, onLogout),
        )
    }
    // Dismissing and cancelling both clear confirmSwitch. The switch itself happens only through
    // the confirm button's action.
    confirmSwitch.value?.let { account ->
        AlertDialog(
            onDismissRequest = ClearConfirmSwitchAction(confirmSwitch),
            title = SwitchAccountTitle,
            text = { Text("切换到 ${account.displayName}？") },
            confirmButton = { Button(onClick = SwitchAccountConfirmAction(context, account, onSelectAction, confirmSwitch), content = SwitchButtonLabel) },
            dismissButton = { TextButton(onClick = ClearConfirmSwitchAction(confirmSwitch), content = CancelTextButtonLabel) },
        )
    }
    // The text names the email because a removed account must sign in again. Confirming goes
    // through RemoveAccountAction with the savedAccounts state.
    confirmDelete.value?.let { account ->
        AlertDialog(
            onDismissRequest = ClearConfirmDeleteAction(confirmDelete),
            title = RemoveAccountTitle,
            text = { Text("移除后需要重新登录 ${account.email}") },
            confirmButton = { Button(onClick = RemoveAccountAction(context, account, savedAccounts, confirmDelete), content = RemoveButtonLabel) },
            dismissButton = { TextButton(onClick = ClearConfirmDeleteAction(confirmDelete), content = CancelButtonLabel) },
        )
    }
}

/** One saved account; the current one carries a badge, the others switch on tap and have a remove icon. */
@Composable
fun AccountRow(account: SavedAccount, isCurrent: Boolean, onSwitch: (() -> Unit)? = null, onDelete: (() -> Unit)? = null) {
    // The card is enabled only when onSwitch is given. The disabled colour is also white, so the
    // current account's row looks the same as the others.
    Card(
        onClick = { onSwitch?.invoke() },
        enabled = onSwitch != null,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White, disabledContainerColor = Color.White),
    ) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) makes the name column take the free width, pushing the badge and remove
            // icon to the right edge.
            Column(Modifier.weight(1f)) {
                Text(account.displayName, fontWeight = FontWeight.SemiBold, color = Color(0xFF1F2937))
                Text(account.email, fontSize = 13.sp, color = Color(0xFF6B7280))
            }
            // The badge and the remove icon are independent, so a row can show either, both or
            // neither, depending on its arguments.
            if (isCurrent) CurrentBadge()
            if (onDelete != null) IconButton(onClick = onDelete, content = RemoveIcon)
        }
    }
}

/**
 * This is a small grey caption indented to sit above a group of rows.
 */
@Composable
fun SectionLabel(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 20.dp, top = 12.dp, bottom = 4.dp),
        style = MaterialTheme.typography.labelMedium,
        color = Color(0xFF6B7280),
    )
}

@Composable
internal fun AddAccountCardContent() {
    // This composable is only the label; the tap handling belongs to the card that contains it.
    Text("+ 添加账号", modifier = Modifier.padding(16.dp), color = Color(0xFF6366F1), fontWeight = FontWeight.SemiBold)
}

@Composable
internal fun AccountSwitcherFooter() {
    // The text is fixed and the composable takes no arguments.
    Text(
        "最多保存 5 个账号，切换无需重新输入密码",
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        fontSize = 12.sp,
        color = Color(0xFF9CA3AF),
    )
}
