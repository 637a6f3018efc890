/*
 * Runs the login and registration screens. Each public action checks its inputs right away, then
 * launches a coroutine in viewModelScope that calls AuthRepository. The coroutine folds the
 * returned Result into one shared LoginUiState flow. Password login and finishing registration
 * both need the id of a fetched captcha, and both request a new captcha after a failure. A
 * 60-second countdown gates login-code requests, and a separate job polls email verification in
 * the background. The last email that logged in successfully is kept in SharedPreferences and
 * exposed as savedEmail.
 */
package com.almevio.android.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almevio.android.data.model.CaptchaResponse
import com.almevio.android.data.repository.AuthRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Takes a Context only to open preferences and to build the repository.
 */
class LoginViewModel(context: Context) : ViewModel() {

    private val prefs = context.getSharedPreferences("almevio_prefs", Context.MODE_PRIVATE)

    /**
     * Starts from the email kept in preferences. If nothing is stored, the value is the empty
     * string rather than null.
     */
    private val _savedEmail = MutableStateFlow(prefs.getString("last_login_email", "") ?: "")
    val savedEmail: StateFlow<String> = _savedEmail.asStateFlow()

    /**
     * Writes the email to preferences and updates the flow, so observers see the new value without
     * reading preferences again. It is only called after a successful password or code login.
     */
    private fun saveLoginEmail(email: String) {
        prefs.edit().putString("last_login_email", email).apply()
        _savedEmail.value = email
    }
    
    private val authRepository: AuthRepository
    
    /**
     * Runs after prefs and _savedEmail are set up, because property initializers and init blocks
     * run in declaration order. Any failure while building the repository is logged and rethrown,
     * so constructing the ViewModel fails too.
     */
    init {
        Log.d("LoginViewModel", "Initializing LoginViewModel")
        try {
            Log.d("LoginViewModel", "Creating AuthRepository")
            authRepository = AuthRepository(context)
            Log.d("LoginViewModel", "AuthRepository created successfully")
            Log.d("LoginViewModel", "LoginViewModel initialized successfully")
        } catch (e: Exception) {
            Log.e("LoginViewModel", "Error initializing LoginViewModel", e)
            throw e
        }
    }

    /**
     * Holds a single state shared by every action, including one loading flag. Two actions started
     * together both set loading, and whichever finishes first clears it.
     */
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /**
     * Stays null until a captcha fetch succeeds. Both loginWithPassword and completeRegistration
     * refuse to proceed while it is null.
     */
    private val _captcha = MutableStateFlow<CaptchaResponse?>(null)
    val captcha: StateFlow<CaptchaResponse?> = _captcha.asStateFlow()

    /**
     * Holds the seconds left before another login code may be requested. Zero means a request is
     * allowed.
     */
    private val _countdown = MutableStateFlow(0)
    val countdown: StateFlow<Int> = _countdown.asStateFlow()

    private var countdownJob: Job? = null

    /**
     * clearError=false keeps the current error visible while a new captcha loads, which is how the
     * failure paths call it. If the fetch itself fails, its message replaces the earlier error.
     */
    fun getCaptcha(clearError: Boolean = true) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(loading = true, error = if (clearError) null else _uiState.value.error)
            
            val result = authRepository.getCaptcha()
            result.onSuccess { captcha ->
                _captcha.value = captcha
                _uiState.value = _uiState.value.copy(loading = false)
            }.onFailure { e ->
                _uiState.value = _uiState.value.copy(loading = false, error = e.message)
            }
        }
    }

    /**
     * Checks are done in order, and only the first failing one sets the error. For example, an
     * empty email and an empty password report only the email error.
     */
    fun loginWithPassword(email: String, password: String, captchaAnswer: String) {
        if (email.isEmpty()) {
            _uiState.value = _uiState.value.copy(error = "请输入邮箱")
            return
        }
        if (password.isEmpty()) {
            _uiState.value = _uiState.value.copy(error = "请输入密码")
            return
        }
        if (captchaAnswer.isEmpty()) {
            _uiState.value = _uiState.value.copy(error = "请输入验证码")
            return
        }
        // Reads the captcha id before launching, so the request uses the captcha the user was
        // looking at.
        val captchaId = _captcha.value?.id ?: run {
            _uiState.value = _uiState.value.copy(error = "请先获取验证码")
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(loading = true, error = null)
            
            val result = authRepository.login(email, password, captchaId, captchaAnswer)
            result.onSuccess { response ->
                saveLoginEmail(email)
                _uiState.value = _uiState.value.copy(
                    loading = false,
                    loginSuccess = true,
                    loginResponse = response
                )
            }.onFailure { e ->
                _uiState.value = _uiState.value.copy(loading = false, error = e.message)
                // Requests a fresh captcha after any login failure and keeps the login error on
                // screen.
                getCaptcha(clearError = false)
            }
        }
    }

    fun sendLoginCode(email: String) {
        if (email.isEmpty()) {
            _uiState.value = _uiState.value.copy(error = "请输入邮箱")
            return
        }
        // Blocks a resend while the countdown is running. For example, with 42 seconds left the
        // error message includes 42 and no request is made.
        if (_countdown.value > 0) {
            _uiState.value = _uiState.value.copy(error = "请等待${_countdown.value}秒后再试")
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(loading = true, error = null)
            
            val result = authRepository.sendLoginCode(email)
            result.onSuccess {
                _uiState.value = _uiState.value.copy(
                    loading = false,
                    message = "验证码已发送"
                )
                // The countdown starts only after the server accepts the request, so a failed send
                // can be retried at once.
                startCountdown(60)
            }.onFailure { e ->
                _uiState.value = _uiState.value.copy(loading = false, error = e.message)
            }
        }
    }

    fun loginWithCode(email: String, code: String) {
        if (email.isEmpty()) {
            _uiState.value = _uiState.value.copy(error = "请输入邮箱")
            return
        }
        if (code.isEmpty()) {
            _uiState.value = _uiState.value.copy(error = "请输入验证码")
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(loading = true, error = null)
            
            val result = authRepository.loginWithCode(email, code)
            result.onSuccess { response ->
                saveLoginEmail(email)
                _uiState.value = _uiState.value.copy(
                    loading = false,
                    loginSuccess = true,
                    loginResponse = response
                )
            }.onFailure { e ->
                _uiState.value = _uiState.value.copy(loading = false, error = e.message)
            }
        }
    }

    /**
     * Cancels any earlier countdown so two jobs never decrement the same value. Starting with 60
     * sets the value to 60, then lowers it once per second until it reaches 0 after 60 steps.
     */
    private fun startCountdown(seconds: Int) {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            _countdown.value = seconds
            repeat(seconds) {
                kotlinx.coroutines.delay(1000)
                _countdown.value = _countdown.value - 1
            }
        }
    }

    /**
     * Only checks that the email is not empty. The result is a message, not a state change.
     */
    fun preRegister(email: String) {
        if (email.isEmpty()) {
            _uiState.value = _uiState.value.copy(error = "请输入邮箱")
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(loading = true, error = null)
            
            val result = authRepository.preRegister(email)
            result.onSuccess {
                _uiState.value = _uiState.value.copy(
                    loading = false,
                    message = "验证邮件已发送，请查收邮箱"
                )
            }.onFailure { e ->
                _uiState.value = _uiState.value.copy(loading = false, error = e.message)
            }
        }
    }

    /**
     * Unlike the polling job, this reports a not-yet-verified email as an error.
     */
    fun checkEmailVerification(email: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(loading = true, error = null)
            
            val result = authRepository.checkEmailVerification(email)
            result.onSuccess { isVerified ->
                if (isVerified) {
                    _uiState.value = _uiState.value.copy(
                        loading = false,
                        emailVerified = true
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        loading = false,
                        error = "邮箱尚未验证，请先点击邮件中的验证链接"
                    )
                }
            }.onFailure { e ->
                _uiState.value = _uiState.value.copy(loading = false, error = e.message)
            }
        }
    }

    /**
     * Does not check the email here. It enforces a nickname, a password of at least 6 characters
     * (so "abc12" is rejected) and a fetched captcha.
     */
    fun completeRegistration(
        email: String,
        nickname: String,
        password: String,
        captchaAnswer: String
    ) {
        if (nickname.isEmpty()) {
            _uiState.value = _uiState.value.copy(error = "请输入昵称")
            return
        }
        if (password.length < 6) {
            _uiState.value = _uiState.value.copy(error = "密码至少6位")
            return
        }
        if (captchaAnswer.isEmpty()) {
            _uiState.value = _uiState.value.copy(error = "请输入验证码")
            return
        }
        val captchaId = _captcha.value?.id ?: run {
            _uiState.value = _uiState.value.copy(error = "请先获取验证码")
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(loading = true, error = null)
            
            val result = authRepository.completeRegistration(email, nickname, password, captchaId, captchaAnswer)
            result.onSuccess { response ->
                _uiState.value = _uiState.value.copy(
                    loading = false,
                    loginSuccess = true,
                    loginResponse = response
                )
            }.onFailure { e ->
                _uiState.value = _uiState.value.copy(loading = false, error = e.message)
                // As with password login, a failure keeps its error and fetches a new captcha.
                getCaptcha(clearError = false)
            }
        }
    }

    /**
     * Clears the flag so the UI can react again to a later verification.
     */
    fun resetEmailVerified() {
        _uiState.value = _uiState.value.copy(emailVerified = false)
    }

    private var emailVerificationPollingJob: Job? = null

    /**
     * Cancels any earlier poll first, so only one polling job runs at a time. The first check
     * happens after the first delay, not immediately.
     */
    fun startEmailVerificationPolling(email: String) {
        stopEmailVerificationPolling()
        emailVerificationPollingJob = viewModelScope.launch {
            repeat(100) { // 最多轮询约5分钟
                delay(3000) // 每3秒检查一次
                val result = authRepository.checkEmailVerification(email)
                // A failed request is ignored, and polling carries on with the next attempt.
                result.onSuccess { isVerified ->
                    if (isVerified) {
                        _uiState.value = _uiState.value.copy(emailVerified = true)
                        // Cancels and clears this same job. return@launch then leaves the loop
                        // straight away, so the log line below is skipped.
                        stopEmailVerificationPolling()
                        return@launch
                    }
                }
                Log.d("LoginViewModel", "Email verification polling #${it + 1}: not verified yet")
            }
        }
    }

    /**
     * Calling this again, or with no job running, does nothing harmful.
     */
    fun stopEmailVerificationPolling() {
        emailVerificationPollingJob?.cancel()
        emailVerificationPollingJob = null
    }

    override fun onCleared() {
        super.onCleared()
        // Clears the job reference as well as cancelling it.
        stopEmailVerificationPolling()
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    /**
     * Lets the UI show an error that it detected itself, through the same state field.
     */
    fun setError(error: String) {
        _uiState.value = _uiState.value.copy(error = error)
    }

    fun clearMessage() {
        _uiState.value = _uiState.value.copy(message = null)
    }

    /**
     * loginSuccess stays true until this is called, so the UI resets it after acting on it.
     */
    fun resetLoginSuccess() {
        _uiState.value = _uiState.value.copy(loginSuccess = false)
    }
}
