/*
 * A single-line labelled text field controlled by the caller, who owns both the value and its
 * validity. The clear icon sits in the trailing slot with a spoken description for accessibility.
 * Since the field only shows the value it is given, onClear has to reset that value for the text
 * to disappear.
 */
package com.torverio.ui.theme.components

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun InputTextClearable(
    label: String,
    value: String,
    isValid: Boolean,
    modifier: Modifier,
    onClear: () -> Unit,
    onValueChange: (String) -> Unit,
) {
    // An invalid value is drawn in the error colour; the clear button only calls onClear.
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(text = label) },
        isError = !isValid,
        trailingIcon = {
            IconButton(onClick = onClear) {
                Icon(imageVector = Icons.Filled.Clear, contentDescription = "Очистить")
            }
        },
        singleLine = true
    )
}
