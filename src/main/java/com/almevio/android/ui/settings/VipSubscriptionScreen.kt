/*
 * The native purchase page (route native_purchase/{plan}): membership status, the three plans with
 * the server's prices, buy → SubscriptionViewModel.createOrder → the payment dialog with the
 * payment link and QR code while the order is polled; saving the QR image to the gallery. A paid
 * order refreshes the user through onCancelProsSuccess.
 */
package com.almevio.android.ui.settings

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.almevio.android.data.model.Subscription
import com.almevio.android.ui.workspace.MobilePortalRules
import com.almevio.android.viewmodel.SubscriptionViewModel
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The page shows the current membership, lets the user pick one of three plans and start an order,
 * then shows the order's payment dialog. The view model drives pricing, the selection, order
 * creation, polling and the paid flag.
 */
@Composable
fun VipSubscriptionScreen(
    userIsVip: Boolean,
    requestedPlanId: String?,
    userSubscription: Subscription?,
    onBack: () -> Unit,
    onCancelProsSuccess: () -> Unit,
) {
    // viewModel() ties the SubscriptionViewModel to the current ViewModelStoreOwner. It is
    // obtained here rather than passed in, and it outlives recompositions of this screen.
    val viewModel: SubscriptionViewModel = viewModel()
    // Each flow is collected separately, so a change to any one of them recomposes the screen.
    val pricing by viewModel.pricing.collectAsState()
    val pricingLoading by viewModel.isPricingLoading.collectAsState()
    val selectedPlan by viewModel.selectedPlan.collectAsState()
    val creating by viewModel.isCreatingOrder.collectAsState()
    val order by viewModel.currentOrder.collectAsState()
    val showPayment by viewModel.showPaymentDialog.collectAsState()
    val polling by viewModel.isPolling.collectAsState()
    val paid by viewModel.paymentSuccess.collectAsState()
    val error by viewModel.error.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    // This holds the last message SaveQrCodeAction left. A blank value means no message line is
    // shown in the dialog.
    val saveResult = remember { mutableStateOf("") }

    // The route's plan argument preselects that plan.
    LaunchedEffect(requestedPlanId) { requestedPlanId?.let(SelectPlanAction(viewModel)) }
    // The effect is keyed on paid, so it reruns each time the flag changes but acts only when it
    // is true. The callback runs first, then clearPaymentSuccess.
    LaunchedEffect(paid) {
        if (paid) {
            onCancelProsSuccess()
            viewModel.clearPaymentSuccess()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("会员订阅") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A VIP with no subscription, or with a null planType, gets planName("free"). A
            // non-VIP always sees the free-version text.
            Text(
                if (userIsVip) "当前：${MobilePortalRules.planName(userSubscription?.planType ?: "free")}" else "当前：免费版",
                style = MaterialTheme.typography.titleMedium,
            )
            // The expiry line shows only for a VIP with a non-blank endDate. take(10) keeps at
            // most the first ten characters, so anything after them, such as a time part, is
            // dropped.
            userSubscription?.endDate?.takeIf { userIsVip && it.isNotBlank() }?.let { Text("${it.take(10)} 到期") }
            // The spinner sits above the plan cards. The cards are still drawn while pricing
            // loads, showing a dash for each price not yet known.
            if (pricingLoading) CircularProgressIndicator(Modifier.size(24.dp))
            // The three keys come in a fixed order. Each is paired with its price from pricing,
            // which is null when pricing or that plan is absent.
            listOf("monthly" to pricing?.monthly, "yearly" to pricing?.yearly, "lifetime" to pricing?.lifetime).forEach { (key, plan) ->
                val active = key == selectedPlan
                // Tapping a card selects its key through the view model. The card whose key equals
                // selectedPlan gets the thicker, primary-coloured border.
                Surface(
                    onClick = { SelectPlanAction(viewModel)(key) },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    border = BorderStroke(if (active) 1.5.dp else 0.5.dp, if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant),
                ) {
                    Row(Modifier.padding(14.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(MobilePortalRules.planName(key), Modifier.weight(1f), fontWeight = FontWeight.Bold)
                        // A null amount shows a dash. Otherwise the amount is formatted by
                        // MobilePortalRules.money and prefixed with ¥.
                        Text(plan?.amount?.let { "¥" + MobilePortalRules.money(it) } ?: "—")
                        Text(MobilePortalRules.planUnit(key))
                    }
                }
            }
            // A non-null error from the view model shows between the plans and the pay button.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Paying needs loaded pricing and no order being created. While creating is true the
            // button stays disabled, which blocks repeat taps.
            Button(
                onClick = CreateOrderAction(viewModel),
                enabled = !creating && !pricingLoading && pricing != null,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (creating) "正在创建订单…" else "立即支付") }
        }
    }

    // The order is copied into a local val so the null check below can smart-cast it; a delegated
    // property cannot be smart-cast.
    val current = order
    // The dialog needs both the show flag and an order. Cancel and outside taps both go through
    // dismissPaymentDialog.
    if (showPayment && current != null) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissPaymentDialog() },
            title = { Text("扫码支付 ¥${MobilePortalRules.money(current.amount)}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("订单号：${current.orderNo}")
                    // The QR image and its save button appear only for a non-blank qrcode. The
                    // payment-page button below is shown either way.
                    current.qrcode?.takeIf { it.isNotBlank() }?.let { qr ->
                        AsyncImage(model = qr, contentDescription = "支付二维码", modifier = Modifier.size(180.dp))
                        TextButton(onClick = SaveQrCodeAction(scope, context, qr, saveResult)) { Text("保存二维码") }
                    }
                    // This opens the order's paymentUrl through the platform URI handler.
                    TextButton(onClick = { uriHandler.openUri(current.paymentUrl) }) { Text("打开支付页面") }
                    // Exactly one of the two status lines shows, chosen by the view model's
                    // polling flag.
                    if (polling) Text("等待支付确认…") else Text("尚未确认付款，可稍后在订单中查询")
                    if (saveResult.value.isNotBlank()) Text(saveResult.value)
                }
            },
            confirmButton = { TextButton(onClick = { viewModel.dismissPaymentDialog() }) { Text("取消") } },
        )
    }
}

/** Downloads the image at [url]; null when it cannot be read. */
suspend fun downloadBitmapFromUrl(context: Context, url: String): Bitmap? = withContext(Dispatchers.IO) {
    // The download runs on Dispatchers.IO. A bad URL or stream error becomes null through
    // runCatching, decodeStream returns null for data it cannot decode, and use closes the stream
    // in every case.
    runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
}

/** Writes [bitmap] as a PNG into the gallery; false when the gallery refuses it. */
fun saveQrCodeToGallery(context: Context, bitmap: Bitmap): Boolean = runCatching {
    // The display name carries the current time in milliseconds, so saves made at different
    // moments get different names.
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, "almevio_qrcode_${System.currentTimeMillis()}.png")
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
    }
    val resolver = context.contentResolver
    // A null uri from insert makes the whole function return false.
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
    // The result is compress's own Boolean. A null output stream gives false, and any exception in
    // the block is turned into false by getOrDefault.
    resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
}.getOrDefault(false)
