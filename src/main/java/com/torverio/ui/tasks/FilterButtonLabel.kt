/*
 * Shows a caption in body1 style, coloured by the caller, so any selected or unselected look is
 * decided outside.
 */
package com.torverio.ui.tasks

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun FilterButtonLabel(text: String, color: Color) {
    Text(
        text = text,
        color = color,
        style = MaterialTheme.typography.body1
    )
}
