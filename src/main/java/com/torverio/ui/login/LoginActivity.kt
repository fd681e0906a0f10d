/*
 * Shows a Compose login screen whose fields, button state, settings dialog and progress dialog are
 * all driven by StateFlows from LoginViewModel, collected as Compose state. Typing writes back
 * through the view model's setters, and the button or the first-run auto-login calls doLogin.
 * doLogin first checks that a server URL is set in the application's system preferences, then
 * hands the request to the view model with a callback. On success it saves the auth data, opens
 * NavigationActivity and closes this screen; on failure it shows the error message.
 */
package com.torverio.ui.login

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.torverio.NavigationActivity
import com.torverio.R
import com.torverio.rcApplication
import com.torverio.ui.theme.UPrimary
import com.torverio.ui.theme.UraganTheme
import com.torverio.ui.theme.components.InputPassword
import com.torverio.ui.theme.components.InputText
import com.torverio.ui.theme.components.TopBarSettings
import com.torverio.ui.theme.components.UButton

class LoginActivity : AppCompatActivity() {
    /**
     * The view model comes from the viewModels delegate, so it outlives configuration changes, and
     * with it the firstRun flag, which keeps auto-login from repeating after a rotation.
     */
    private val viewModel by viewModels<LoginViewModel>()
    /**
     * Resolved lazily, so the application singleton is fetched only on first use, not while the
     * activity is constructed.
     */
    private val app by lazy { rcApplication.getInstance() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            UraganTheme {
                // Runs inside composition, so the system bar colour is reapplied whenever this
                // theme content recomposes.
                rememberSystemUiController().setSystemBarsColor(UPrimary)
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colors.background
                ) {
                    Login()
                }
            }
        }
    }


    private fun doLogin() {
        // isBlank treats an empty or whitespace-only URL as missing, and in that case the view
        // model is never called.
        if (app.sysPrefs.url.isBlank())
            app.showError(this, "Укажите адрес сервера в настройках!")
        else
            viewModel.doLogin { result ->
                if (result.isSuccess) {
                    // Auth data is saved only after a successful result, so a failed attempt never
                    // overwrites what was stored.
                    viewModel.saveAuth()
                    val intent = Intent(this, NavigationActivity::class.java)
                    // CLEAR_TOP removes any activities above an existing NavigationActivity in the
                    // task, and finish() drops this screen so Back does not return to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                } else {
                    app.showError(this, "Ошибка\n" + result.message)
                }
            }
    }

    @Composable
    fun Login() {
        // Collected outside the Scaffold content because the top bar's settings action sets this
        // flag to true and the dialog is shown from it below.
        val showSettingsDialog by viewModel.settingsDialog.collectAsState()

        Scaffold(
            topBar = { TopBarSettings(stringResource(R.string.app_name)) { viewModel.setSettingsDialog(true) } }
        ) {
            val scrollState = rememberScrollState()
            val login by viewModel.login.collectAsState()
            val password by viewModel.password.collectAsState()
            val loginAvailable by viewModel.loginAvailable.collectAsState()
            val progress by viewModel.progress.collectAsState()

            if (showSettingsDialog) ServerDialog(viewModel)

            Column(
                modifier = Modifier
                    .verticalScroll(scrollState)
                    .padding(it)
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // visible starts false and the constant-key effect sets it true once after the
                // first composition, which makes AnimatedVisibility play its enter animation.
                var visible by remember { mutableStateOf(false) }
                LaunchedEffect("anim") {
                    visible = true
                }
                // On the first composition log in automatically if saved credentials allow it
                if (viewModel.firstRun) {
                    // The flag is cleared before the check, so auto-login is tried at most once
                    // per view model; if login is not yet available at that moment, it is not
                    // retried later.
                    viewModel.firstRun = false
                    // The effect exists only in the composition where the condition held, so
                    // doLogin runs once; later compositions skip this branch.
                    if (loginAvailable && rcApplication.getInstance().sysPrefs.auth) LaunchedEffect("firstRun") {
                        doLogin()
                    }
                }
                // Shown as long as the view model reports progress, blocking input to the form
                // underneath.
                if (progress) LoginProgress()
                AnimatedVisibility(visible = visible) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.applogo),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(top = 16.dp)
                                .width(128.dp)
                                .height(128.dp)
                        )
                        Spacer(Modifier.height(32.dp))
                        InputText(
                            editLabel = "Логин",
                            editText = login,
                            editable = true,
                            Modifier.fillMaxWidth(),
                            onEditChange = { newValue -> viewModel.setLogin(newValue) }
                        )
                        Spacer(Modifier.height(16.dp))
                        InputPassword(
                            label = "Пароль",
                            value = password,
                            enabled = true,
                            Modifier.fillMaxWidth(),
                            onValueChange = { newValue -> viewModel.setPassword(newValue) }
                        )
                        Spacer(Modifier.height(32.dp))
                        UButton(
                            text = stringResource(id = R.string.login),
                            enabled = loginAvailable,
                            onClick = { doLogin() }
                        )
                    }
                }
            }
        }
    }


    /**
     * The dialog has no content and its dismiss handler does nothing, with Back and outside taps
     * turned off, so it can only disappear when progress turns false.
     */
    @Composable
    private fun LoginProgress() = Dialog(
        onDismissRequest = {}, DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
    }
}
