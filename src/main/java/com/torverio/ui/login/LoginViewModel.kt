/*
 * Holds the login screen's state as state flows: the entered login and password, whether login is
 * allowed, a progress flag and whether the settings dialog shows. Starting values come from
 * SysPrefs, and each edit to the login or password recomputes loginAvailable. doLogin passes the
 * credentials to the app repository and clears progress in its callback. testRetrofit builds a
 * one-off Retrofit client for a given URL to probe that server.
 */
package com.torverio.ui.login

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torverio.SysPrefs
import com.torverio.ext.logTag
import com.torverio.ext.toSafeString
import com.torverio.itm.NetResult
import com.torverio.rcApplication
import com.torverio.rf.API2
import com.torverio.rf.rfInterface
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LoginViewModel : ViewModel() {
    private val TAG = logTag(this)
    private val app: rcApplication by lazy { rcApplication.getInstance() }
    var firstRun: Boolean = true
    /**
     * Must stay declared above the init block, since Kotlin runs property initializers and init
     * blocks in declaration order and init reads from prefs.
     */
    private val prefs: SysPrefs = SysPrefs(rcApplication.getInstance().getPrefs())

    private val _login     = MutableStateFlow("")
    private val _password  = MutableStateFlow("")
    private val _loginAvailable = MutableStateFlow(false)
    private val _progress = MutableStateFlow(false)
    private val _settingsDialog = MutableStateFlow(false)

    /**
     * Each getter exposes a read-only view, so only this class can change these values.
     */
    val login : StateFlow<String>           get() = _login.asStateFlow()
    val password: StateFlow<String>         get() = _password.asStateFlow()
    val loginAvailable: StateFlow<Boolean>  get() = _loginAvailable.asStateFlow()
    val progress: StateFlow<Boolean>        get() = _progress.asStateFlow()
    val settingsDialog: StateFlow<Boolean>  get() = _settingsDialog.asStateFlow()


    init {
        // The settings dialog opens at start when the saved URL is empty or only whitespace.
        _settingsDialog.value = (prefs.url.isBlank())
        _login.value = prefs.login
        _password.value = prefs.password
        // Without this call, a saved login and password would still leave loginAvailable at its
        // initial false.
        setLoginAvailability()
    }

    fun setProgress(v: Boolean){
        _progress.value = v
    }

    fun setLogin(v: String){
        _login.value = v
        setLoginAvailability()
    }

    fun setPassword(v: String){
        _password.value = v
        setLoginAvailability()
    }

    private fun setLoginAvailability(){
        // True only when both values are non-blank; for example, login "user" with password "   "
        // gives false.
        _loginAvailable.value = !_login.value.toSafeString().isBlank() && !_password.value.toSafeString().isBlank()
    }

    /**
     * Does not check loginAvailable, so callers decide when the current values are worth saving.
     */
    fun saveAuth() {
        prefs.login = _login.value.toSafeString()
        prefs.password = _password.value.toSafeString()
        prefs.auth = true
    }

    /**
     * Progress is set before the request and cleared in the callback before the listener runs, so
     * the listener already sees progress as false.
     */
    fun doLogin(listener: rfInterface.OnLoginListener) {
        _progress.value = true
        app.repository.login(
            _login.value.toSafeString(),
            _password.value.toSafeString())
        { result ->
            _progress.value = false
            listener.onLogin(result)
        }
    }

    fun setSettingsDialog(v: Boolean) {
        _settingsDialog.value = v
    }

    /**
     * Ignores the repository and the saved credentials; it probes only the given URL with
     * 15-second connect and read timeouts and reports through onResult.
     */
    fun testRetrofit(url: String, onResult: (NetResult) -> Unit) {
        Log.d(TAG, "Start testRetrofit for url = $url")
        viewModelScope.launch {
            try {
                setProgress(true)
                val builder = OkHttpClient.Builder().readTimeout(15, TimeUnit.SECONDS)
                    .connectTimeout(15, TimeUnit.SECONDS)

                val loginRetrofit = Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(builder.build())
                    .build()

                val retrofitApi = loginRetrofit.create(API2::class.java)

                val rc = retrofitApi.testLogin()
                setProgress(false)
                // A null reply and a reply whose isSuccess is false both get the same failure
                // message.
                if (rc != null && rc.isSuccess()) {
                    onResult( NetResult(true, "Проверка подключения прошла успешно") )
                } else onResult( NetResult(false, "Ошибка при проверке подключения: пустой ответ сервера") )

            } catch (e: Exception)
            {
                Log.d(TAG, "testRetrofit error: $e")
                // Progress is cleared here as well, so a failure anywhere in the try block, even
                // before the request, never leaves the flag set.
                setProgress(false)
                // Any SSLException, including handshake and certificate failures, sets
                // sslError so the caller can treat it apart from other errors.
                onResult( NetResult(false,
                    "Ошибка при проверке подключения: ${e.message}",
                    e is SSLException  ))
            }
        }
    }
}
