/*
 * Shared button content for Compose: a single Text line that uses the theme's onPrimary colour and
 * body1 style.
 */
package com.torverio.ui.startup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@kotlin.jvm.JvmField
val continueButtonContent : @Composable (RowScope.() -> Unit) = {
    Text(
        text = "Продолжить",
        color = MaterialTheme.colors.onPrimary,
        style = MaterialTheme.typography.body1,
    )
}
