/*
 * Shows a single-line labelled Material text field that keeps no state of its own.
 */
package com.torverio.ui.theme.components

import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun InputText(
    editLabel: String,
    editText: String,
    editable: Boolean,
    modifier: Modifier,
    onEditChange: (String) -> Unit,
) {
    // The caller must pass each value from onEditChange back in as editText, or the shown text
    // never changes; when not editable, typing is blocked.
    TextField(
        value = editText,
        onValueChange = onEditChange,
        modifier = modifier,
        readOnly = !editable,
        label = { Text(text = editLabel) },
        singleLine = true
    )
}
