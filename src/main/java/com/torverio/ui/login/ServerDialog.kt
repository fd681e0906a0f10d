package com.torverio.ui.login

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.torverio.R
import com.torverio.Utils
import com.torverio.rcApplication
import com.torverio.ui.theme.components.InputTextClearable
import com.torverio.ui.theme.components.UButton

/**
 * The opt-in is required by `combinedClickable`, which is used on the title.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ServerDialog(viewModel: LoginViewModel) {
    val app = rcApplication.getInstance()
    val context = LocalContext.current
    // Back press and an outside tap both call `setSettingsDialog(false)`, so the view model
    // controls whether the dialog is visible. Text that was typed but never confirmed is dropped.
    Dialog(
        onDismissRequest = { viewModel.setSettingsDialog(false) },
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )
    ) {
        val prefs = rcApplication.getInstance().sysPrefs
        val purl = prefs.url
        // the stored address is shown without its protocol prefix
        var tempUrl by remember {
            mutableStateOf(
                when {
                    // A blank stored URL is shown unchanged, which leaves the field empty and the
                    // OK button disabled.
                    purl.isNotBlank() -> {
                        purl.replace("http://","").replace("https://","").trim()
                    }
                    else -> purl
                }
            )
        }
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth()
                .background(
                    color = MaterialTheme.colors.background,
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(start = 8.dp, end = 8.dp)
            ,
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(16.dp))
            // The `onClick` handler is empty, so only a long press does anything. It fills the
            // field with a preset address but does not save it.
            Text("Адрес сервера",
                style = MaterialTheme.typography.h6,
                modifier = Modifier
                    .combinedClickable(
                        onClick = {
                        },
                        onLongClick = {
                            tempUrl = "primary.example:7480"
                        },
                    )
            )
            Text(
                text = "(указывать в адресе протоколы http:// или https:// не нужно)",
                style = MaterialTheme.typography.overline,
                textAlign = TextAlign.Center,
            )
            // `isValid` is fixed at true, so the field never shows an error state. The OK button's
            // blank check is the only gate on the input.
            InputTextClearable(
                label = "Введите адрес сервера",
                value = tempUrl,
                isValid = true,
                modifier = Modifier
                    .padding(start = 16.dp, end = 16.dp)
                    .fillMaxWidth()
                ,
                onClear = {
                    tempUrl = ""
                },
                onValueChange = {
                    tempUrl = it
                },
            )
            // `isBlank` treats whitespace-only input as empty, so the button stays disabled for
            // it.
            UButton(
                "ОК",
                enabled = !tempUrl.isBlank(),
                onClick = {
                    tempUrl = tempUrl.trim()
                    // try https first, fall back to http only after the user confirms it
                    var fullURL = "https://" + tempUrl
                    viewModel.testRetrofit(fullURL) { result ->
                        if (result.isSuccess) {
                            // The URL is stored before `initRetrofit` runs. If that call throws,
                            // the new URL stays in prefs, the error is shown, and the dialog stays
                            // open.
                            prefs.url = fullURL
                            try {
                                app.initRetrofit()
                                viewModel.setSettingsDialog(false)
                                Utils.l("RF/URL $fullURL")
                            } catch (e: Exception) {
                                app.showError(context,"Ошибка: " + e.message)
                            }
                        } else {
                            // The lambda passed to `getQB` starts the `http` attempt. The second
                            // handler is `null`, so declining does nothing here and the dialog
                            // stays open for another try.
                            app.getQB(
                                context, "Подтверждение",
                                "Не удалось подключиться по https. Использовать незащищённое соединение http?",
                                { _, _ ->
                                    fullURL = "http://" + tempUrl
                                    // `fullURL` is reassigned inside this closure, so the saved
                                    // value and the log line both use the `http` form.
                                    viewModel.testRetrofit(fullURL) { res ->
                                        if (res.isSuccess) {
                                            prefs.url = fullURL
                                            try {
                                                app.initRetrofit()
                                                viewModel.setSettingsDialog(false)
                                                Utils.l("RF/URL $fullURL")
                                            } catch (e: Exception) {
                                                app.showError(context,"Ошибка: " + e.message)
                                            }
                                        } else {
                                            // A failed `http` check only shows `res.message`;
                                            // there is no further fallback.
                                            app.showError(context, res.message)
                                        }
                                    }
                                },
                                null
                            ).show()
                        }
                    }
                }
            )
            Spacer(modifier = Modifier.height(32.dp))
            val styleUnderlined = MaterialTheme.typography.subtitle2.copy(
                textDecoration = TextDecoration.Underline
            )
            // Confirming the demo question only replaces the field text. The user must still press
            // OK, which runs the same `https`-first check.
            Text(
                text = stringResource(R.string.hdr_demo),
                modifier = Modifier
                    .clickable {
                    rcApplication.getInstance().getQB(
                        context, "Подтверждение",
                        "Вы хотите использовать демо-сервер?",
                        { _, _ ->
                            tempUrl = "showcase.example"
                        },
                        null
                    ).show()
                },
                style = styleUnderlined
            )
            Spacer(modifier = Modifier.height(16.dp))
        }
    }

}
