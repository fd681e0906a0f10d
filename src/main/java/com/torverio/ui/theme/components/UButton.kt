/*
 * A Material button filling the width minus 16dp on each side and showing text; with enabled
 * false, it ignores taps and draws in disabled colours.
 */
package com.torverio.ui.theme.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun UButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp),
        enabled = enabled
    ) {
        Text(text = text)
    }
}
