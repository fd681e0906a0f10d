/*
 * Runs a startup screen that walks the user through runtime permissions, then either hands off to
 * login or just closes. onCreate sets Compose content whose Startup composable observes five
 * permission LiveData values from StartupViewModel. onResume and onRequestPermissionsResult both
 * call checkPermissions, so those values can change after a system dialog or a visit to settings.
 * Tapping a switch calls requestPermissions with a request code, and the result callback uses that
 * code to choose an explanation dialog when the permission is still denied. When the required set
 * is granted, or the user taps the continue button, done() records setup in SysPrefs and finishes
 * the activity.
 */
package com.torverio.ui.startup

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.torverio.R
import com.torverio.SysPrefs
import com.torverio.rcApplication
import com.torverio.ui.login.LoginActivity
import com.torverio.ui.theme.UPrimary
import com.torverio.ui.theme.UraganTheme
import kotlinx.coroutines.delay

class StartupActivity : AppCompatActivity() {
    private val app: rcApplication
    /**
     * Read from the launching intent in onCreate. When true, the screen never continues on its
     * own, and done() closes it without opening LoginActivity.
     */
    private var manual = false  // Ручная настройка разрешений
    private val viewModel: StartupViewModel by viewModels()
    private val prefs: SysPrefs

    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     * They only need to differ from one another.
     */
    val PERMISSION_NOTIFICATIONS = 90
    val PERMISSION_CAMERA = 91
    val PERMISSION_LOC_FINE = 92
    val PERMISSION_LOC_BG = 93
    val PERMISSION_CALL = 94

    /**
     * Runs at construction, before onCreate, so app and prefs are set for every later callback,
     * including the dialog's settings button and done().
     */
    init {
        app = rcApplication.getInstance()
        prefs = SysPrefs(app.prefs)
    }

    @SuppressLint("InlinedApi")
    @OptIn(ExperimentalMaterialApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Defaults to false, so a launch without the extra runs the normal first-start flow that
        // ends at the login screen.
        manual = intent.getBooleanExtra("manual", false)
        setContent {
            UraganTheme {
                val systemUiController = rememberSystemUiController()
                // Colors both the status and navigation bars with the theme's UPrimary while this
                // screen is shown.
                systemUiController.setSystemBarsColor(
                    color = UPrimary,
                )
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colors.background
                ) {
                    Startup()
                }
            }
        }
    }

    @SuppressLint("InlinedApi")
    override fun onResume() {
        super.onResume()
        // Re-checks on every resume. This also covers returning from the app settings page opened
        // by showPermissionError, where the user may have changed grants by hand.
        viewModel.checkPermissions()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Refreshes state before looking at the code, so a just-granted permission's switch
        // becomes a check mark whatever the request was. The branches below only decide whether to
        // explain a denial. A code that matches none of them does nothing more.
        viewModel.checkPermissions()
        if (requestCode == PERMISSION_NOTIFICATIONS) {
            if (!grantResults.isPermissionGranted()) {
                showPermissionError("Не выдано необходимое для работы разрешение на показ уведомлений. Вы можете включить его в настройках приложения.")
            }
        } else if (requestCode == PERMISSION_CAMERA) {
            if (!grantResults.isPermissionGranted()) {
                showPermissionError("Не выдано необходимое для работы разрешение на доступ к камере. Вы можете включить его в настройках приложения.")
            }
        } else if (requestCode == PERMISSION_CALL) {
            if (!grantResults.isPermissionGranted()) {
                showPermissionError("Не выдано необходимое для звонков в диспетчерскую разрешение на доступ к звонкам. Вы можете включить его в настройках приложения.")
            }
        } else if (requestCode == PERMISSION_LOC_FINE) {
            if (!grantResults.isPermissionGranted()) {
                showPermissionError("Не выдано разрешение на доступ к точной геолокации, используемое для построения маршрутов. Вы можете включить его в настройках приложения.")
            }
        } else if (requestCode == PERMISSION_LOC_BG) {
            if (!grantResults.isPermissionGranted()) {
                showPermissionError("Не выдано разрешение на фоновую геолокацию. Диспетчеризация пользователей, контроль качества работ и корректное начисление заработной платы не гарантируется. Вы можете включить его в настройках приложения.")
            }
        }
    }

    /**
     * Shows a cancelable dialog with the given text and one Settings button. That button opens the
     * system details page for this application's package, where the user can grant the permission
     * manually.
     */
    private fun showPermissionError(msg: String) {
        val dialog = AlertDialog.Builder(this).apply {
            setTitle("Внимание")
            setMessage(msg)
            setPositiveButton("Настройки") { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.parse("package:" + app.packageName)
                startActivity(intent)
            }
            setCancelable(true)
        }
        dialog.show()
    }

    private fun done() {
        // Once this is set, later non-manual launches wait only for the three mandatory
        // permissions and no longer for both location ones (see allGranted in Startup).
        if (!prefs.permissionsSetupDone) {
            prefs.permissionsSetupDone = true
        }
        // In manual mode the activity only finishes and returns to whatever opened it. The GPS
        // start and the login launch happen only on the normal flow.
        if (!manual) {
            app.initGPSrx()
            val intent = Intent(this, LoginActivity::class.java)
            // CLEAR_TOP removes any activities above an existing LoginActivity instance in the
            // task, so the login screen becomes the top of the stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            // The fade applies to the transition that startActivity has just begun.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
        finish()
    }

    /**
     * Builds the scrollable startup layout and decides, from the observed permission values and
     * the stored setup flag, whether to continue automatically or show a permission switch for
     * each request. It recomposes whenever one of the observed LiveData values changes.
     */
    @ExperimentalMaterialApi
    @Composable
    fun Startup() {
        val scrollState = rememberScrollState()
        Column (
            modifier = Modifier
                .verticalScroll(scrollState)
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Animate the appearance of the startup screen
            var visible by remember { mutableStateOf(false) }
            // The constant key means this runs once while Startup stays in composition. After 300
            // ms it flips visible, which lets AnimatedVisibility reveal the content.
            LaunchedEffect("anim") {
                delay(300)
                visible = true
            }

            // Watch for permissions changes
            val permissionNotifications by viewModel.permissionNotifications.observeAsState()
            val permissionCamera by viewModel.permissionCamera.observeAsState()
            val permissionCalls by viewModel.permissionCalls.observeAsState()
            val permissionLocationFine by viewModel.permissionLocationFine.observeAsState()
            val permissionLocationBackground by viewModel.permissionLocationBackground.observeAsState()

            // Compared with == true, so a null value (LiveData not yet set) counts as not granted.
            // The mandatory set is notifications, camera and calls.
            val mandatoryGranted = ((permissionNotifications == true) && (permissionCamera == true) && (permissionCalls == true))
            // Example: with manual false, setup already done and notifications, camera and calls
            // granted but fine location denied, the result is true. On first setup with the same
            // grants it is false, because both location permissions are also required.
            val allGranted: Boolean = if (manual) {
                false
            } else {
                if (prefs.permissionsSetupDone) {
                    mandatoryGranted
                } else {
                    // Для первичной настройки требуется дать разрешение на обе геолокации
                    (mandatoryGranted && (permissionLocationFine == true) && (permissionLocationBackground == true))
                }
            }
            // The effect is keyed on a constant, so it starts once when allGranted becomes true.
            // If allGranted turns false before the 1000 ms pass, the effect leaves composition and
            // is cancelled, so done() is not called.
            if (allGranted) {
                // Wait a second to show the animation, then start up
                LaunchedEffect("startup") {
                    delay(1000)
                    done()
                }
            }

            AnimatedVisibility(visible = visible) {
                Column (
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Brand logo
                    Image(
                        painterResource(R.drawable.applogo),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(
                                top = 16.dp,
                            )
                            .width(128.dp)
                            .height(128.dp)
                    )

                    Text(
                        text = stringResource(R.string.app_name),
                        modifier = Modifier.fillMaxWidth(),
                        style = MaterialTheme.typography.h4.copy(textAlign = TextAlign.Center)
                    )

                    Spacer(Modifier.height(8.dp))

                    // When continuing automatically, a spinner replaces the switches. The switch
                    // list and the continue button are only shown while something is still
                    // missing.
                    if (allGranted) {
                        // Progress indicator
                        CircularProgressIndicator()
                    } else {
                        Text(
                            text = "Разрешения",
                            modifier = Modifier.fillMaxWidth(),
                            style = MaterialTheme.typography.h6.copy(textAlign = TextAlign.Center)
                        )

                        // Switch per permission
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                            // Shown only on API 33 (TIRAMISU) and later, since the code requests
                            // POST_NOTIFICATIONS only on those versions.
                            PermissionSwitch("Уведомления", "для показа событий по заявкам", true, permissionNotifications == true) {
                                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), PERMISSION_NOTIFICATIONS)
                            }

                        PermissionSwitch("Камера", "для прикрепления фото при отправке заявок", true, permissionCamera == true) {
                            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_CAMERA)
                        }

                        PermissionSwitch("Звонки", "для звонков диспетчеру", true, permissionCalls == true) {
                            requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), PERMISSION_CALL)
                        }

                        // Labelled without "(обязательно)", but on first non-manual setup
                        // allGranted still waits for it. The user can skip it only through the
                        // continue button.
                        PermissionSwitch("Точная геолокация", "для показа положения на карте и прокладки маршрутов к объектам", false, permissionLocationFine == true) {
                            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), PERMISSION_LOC_FINE)
                        }

                        // Below API 29 (Q) no background-location switch is drawn and
                        // ACCESS_BACKGROUND_LOCATION is never requested here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            PermissionSwitch("Фоновая геолокация", "для диспетчеризация пользователей, контроля качества работ и корректного начисления заработной платы", false, permissionLocationBackground == true) {
                                // Background location is requested only after fine location is
                                // granted. Otherwise it shows an error through app.showError and
                                // makes no request.
                                if (permissionLocationFine == true) {
                                    requestPermissions(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), PERMISSION_LOC_BG)
                                } else {
                                    app.showError(this@StartupActivity, "Сперва необходимо выдать разрешение на точную геолокацию!")
                                }
                            }
                        }

                        // Enabled as soon as the three mandatory permissions are granted, so the
                        // user can finish without either location permission. In manual mode this
                        // button is the only way to call done().
                        Button(
                            onClick = { done() },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
                            enabled = mandatoryGranted,
                            content = continueButtonContent
                        )
                    }
                }
            }
        }
    }

    /**
     * Draws one permission row: a title with an optional "(обязательно)" mark, a caption, and at
     * the end either a check icon or a switch. The caller's onClick runs only when the user turns
     * the switch on.
     */
    @SuppressLint("ModifierParameter")
    @ExperimentalMaterialApi
    @Composable
    fun PermissionSwitch(title: String, description: String, mandatory: Boolean, switchValue: Boolean, onClick: () -> Unit) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row (horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.subtitle1
                    )

                    if (mandatory) {
                        Text(
                            text = "(обязательно)",
                            modifier = Modifier.padding(start = 8.dp, top = 4.dp),
                            color = MaterialTheme.colors.primary,
                            fontSize = 10.sp,
                            style = MaterialTheme.typography.subtitle1
                        )
                    }
                }

                Text(
                    text = description,
                    style = MaterialTheme.typography.caption
                )
            }

            // The switch is always drawn unchecked and keeps no state of its own. Turning it on
            // only triggers the request, and the row shows the check icon only after switchValue
            // becomes true through the observed permission state.
            if (switchValue) {
                PermissionGranted()
            } else {
                Switch(
                    checked = false,
                    onCheckedChange = {
                        if (it) onClick()
                    }
                )
            }
        }
    }

    /**
     * The tinted check mark that replaces the switch once a permission is granted. It has no
     * content description.
     */
    @Composable
    private fun PermissionGranted() {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = null,
            tint = MaterialTheme.colors.primary
        )
    }
}
