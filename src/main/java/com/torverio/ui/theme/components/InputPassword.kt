/*
 * A single-line password field controlled by the caller. It shows value, sends each edit to
 * onValueChange and keeps nothing itself, so typing has no effect unless the caller feeds the new
 * text back. The keyboard is the password type, and enabled false blocks input.
 */
package com.torverio.ui.theme.components

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation

@Composable
fun InputPassword(
    label: String,
    value: String,
    enabled: Boolean,
    modifier: Modifier,
    onValueChange: (String) -> Unit,
) {
    // The text is masked on screen; the value passed on is the plain text.
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        label = { Text(text = label) },
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        singleLine = true
    )
}
