package com.almevio.android.viewmodel

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.almevio.android.data.model.PricingInfo
import com.almevio.android.network.ApiService
import com.almevio.android.network.CreateOrderRequest
import com.almevio.android.network.CreateOrderResponse
import com.almevio.android.network.RetrofitClient
import com.almevio.android.ui.workspace.MobileLibraryHTTP
import com.almevio.android.ui.workspace.MobilePortalEngine
import com.almevio.android.ui.workspace.MobilePortalKind
import com.almevio.android.ui.workspace.MobilePortalRules
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SubscriptionViewModel(application: Application) : AndroidViewModel(application) {

    private val context: Context get() = getApplication()

    // 懒加载 ApiService
    private val apiService: ApiService by lazy {
        Log.d("RetrofitClient", "createService called for ApiService")
        try {
            RetrofitClient.getRetrofit(context).create(ApiService::class.java).also {
                Log.d("RetrofitClient", "Service ApiService created successfully")
            }
        } catch (e: Exception) {
            Log.e("RetrofitClient", "Error creating service ApiService", e)
            throw e
        }
    }

    // ── 定价状态 ──────────────────────────────────────────────
    private val _pricing = MutableStateFlow<PricingInfo?>(null)
    val pricing: StateFlow<PricingInfo?> = _pricing.asStateFlow()

    private val _isPricingLoading = MutableStateFlow(true)
    val isPricingLoading: StateFlow<Boolean> = _isPricingLoading.asStateFlow()

    // ── 选中计划 ──────────────────────────────────────────────
    private val _selectedPlan = MutableStateFlow("lifetime")
    val selectedPlan: StateFlow<String> = _selectedPlan.asStateFlow()

    // ── 订单状态 ──────────────────────────────────────────────
    private val _isCreatingOrder = MutableStateFlow(false)
    val isCreatingOrder: StateFlow<Boolean> = _isCreatingOrder.asStateFlow()

    private val _currentOrder = MutableStateFlow<CreateOrderResponse?>(null)
    val currentOrder: StateFlow<CreateOrderResponse?> = _currentOrder.asStateFlow()

    // ── 支付弹窗 ──────────────────────────────────────────────
    private val _showPaymentDialog = MutableStateFlow(false)
    val showPaymentDialog: StateFlow<Boolean> = _showPaymentDialog.asStateFlow()

    // ── 轮询 ─────────────────────────────────────────────────
    private val _isPolling = MutableStateFlow(false)
    val isPolling: StateFlow<Boolean> = _isPolling.asStateFlow()

    private val _paymentSuccess = MutableStateFlow(false)
    val paymentSuccess: StateFlow<Boolean> = _paymentSuccess.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private var pollingJob: Job? = null

    init {
        fetchPricing()
    }

    // ── 获取定价 ──────────────────────────────────────────────
    fun fetchPricing() {
        _isPricingLoading.value = true
        _pricing.value = null
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    apiService.getMobileSubscriptionPricing()
                }
                val body = response.body()
                if (response.isSuccessful && body != null && body.success == true) {
                    val priceData = body.data?.pricing
                    if (priceData != null) {
                        _pricing.value = priceData
                        Log.d("SubscriptionVM", "✅ 获取定价成功: 月度=${priceData.monthly?.amount}, 年度=${priceData.yearly?.amount}, 终身=${priceData.lifetime?.amount}")
                    } else {
                        Log.w("SubscriptionVM", "⚠️ 响应成功但 pricing 字段为 null，不提供未确认价格的购买入口")
                    }
                } else {
                    Log.w("SubscriptionVM", "⚠️ 获取定价失败: HTTP ${response.code()} / success=${body?.success} / msg=${body?.message}")
                }
            } catch (e: Exception) {
                Log.w("SubscriptionVM", "⚠️ 获取定价网络异常，请重试")
            } finally {
                _isPricingLoading.value = false
            }
        }
    }

    // ── 选择计划 ──────────────────────────────────────────────
    fun selectPlan(planType: String) {
        if (_isCreatingOrder.value) return
        _selectedPlan.value = planType
    }

    // ── 创建订单 ──────────────────────────────────────────────
    fun createOrder(onError: (String) -> Unit = {}) {
        if (_isCreatingOrder.value) return
        viewModelScope.launch {
            _isCreatingOrder.value = true
            _error.value = null
            try {
                val tokenManager = TokenManager(context)
                val activeToken = tokenManager.getToken()
                val plan = _selectedPlan.value
                val confirmedPrice = when (plan) {
                    "monthly" -> _pricing.value?.monthly?.amount
                    "yearly" -> _pricing.value?.yearly?.amount
                    "lifetime" -> _pricing.value?.lifetime?.amount
                    else -> null
                }
                if (confirmedPrice == null || !confirmedPrice.isFinite() || confirmedPrice <= 0.0 || _isPricingLoading.value) {
                    throw IllegalStateException("价格未确认，请刷新后重试")
                }
                val accountSnapshot = MobilePortalEngine(
                    MobileLibraryHTTP(getApplication()),
                    { tokenManager.getToken() },
                ).load(MobilePortalKind.MEMBER)
                val member = accountSnapshot.member
                if (member == null || member.lifetime) {
                    throw IllegalStateException("终身会员无需重复购买，请刷新核对权益")
                }
                val remotePrice = member.amount(plan)?.toDoubleOrNull()
                if (remotePrice != confirmedPrice) {
                    fetchPricing()
                    throw IllegalStateException("价格已更新，请核对后再购买")
                }
                if (tokenManager.getToken() != activeToken || activeToken.isBlank()) {
                    throw IllegalStateException("账号已切换，请重新核对")
                }
                if (_currentOrder.value != null) {
                    throw IllegalStateException("请先在订单中核对上一笔付款，勿重复购买")
                }
                val response = withContext(Dispatchers.IO) {
                    apiService.createSubscriptionOrder(CreateOrderRequest(plan))
                }
                if (tokenManager.getToken() != activeToken) {
                    throw IllegalStateException("账号已切换")
                }
                val body = response.body()
                if (response.isSuccessful && body != null && body.success == true) {
                    body.data?.let { orderData ->
                        Log.d("SubscriptionVM", "订单已创建，等待平台确认")
                        _currentOrder.value = orderData
                        MobilePortalRules.verifyOrderAmount(confirmedPrice, orderData.amount)
                        _showPaymentDialog.value = true
                        startPolling(orderData.orderNo)
                    } ?: run {
                        _error.value = "创建订单失败：数据异常"
                        onError("创建订单失败：数据异常")
                    }
                } else {
                    val msg = body?.message ?: "创建订单失败（${response.code()}）"
                    Log.e("SubscriptionVM", "❌ 创建订单失败: $msg")
                    _error.value = msg
                    onError(msg)
                }
            } catch (e: Exception) {
                val msg = "网络错误：${e.message}"
                Log.e("SubscriptionVM", "❌ 创建订单异常", e)
                _error.value = msg
                onError(msg)
            } finally {
                _isCreatingOrder.value = false
            }
        }
    }

    // ── 轮询订单状态 ──────────────────────────────────────────
    private fun startPolling(orderNo: String) {
        stopPolling()
        pollingJob = viewModelScope.launch {
            _isPolling.value = true
            Log.d("SubscriptionVM", "🔄 开始轮询订单: $orderNo")
            val maxAttempts = 30   // 最长约90秒
            for (attempt in 0 until maxAttempts) {
                delay(3000)
                try {
                    val resp = withContext(Dispatchers.IO) {
                        apiService.getOrderStatus(orderNo)
                    }
                    val isPaid = resp.body()?.data?.isPaid ?: false
                    Log.d("SubscriptionVM", "📡 轮询第${attempt + 1}次: isPaid=$isPaid")
                    if (isPaid) {
                        Log.d("SubscriptionVM", "🎉 支付成功!")
                        _paymentSuccess.value = true
                        _showPaymentDialog.value = false
                        break
                    }
                } catch (e: Exception) {
                    Log.w("SubscriptionVM", "⚠️ 轮询出错（忽略）: ${e.message}")
                }
            }
            _isPolling.value = false
        }
    }

    fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    // ── 关闭弹窗 ──────────────────────────────────────────────
    fun dismissPaymentDialog() {
        stopPolling()
        _showPaymentDialog.value = false
    }

    fun clearError() { _error.value = null }
    fun clearPaymentSuccess() { _paymentSuccess.value = false }

    override fun onCleared() {
        super.onCleared()
        stopPolling()
    }
}
