/*
 * Wraps content in a MaterialTheme whose palette is chosen by darkTheme, which defaults to the
 * system setting. The light and dark palettes share the primary and secondary colours and their
 * on-colours; only Material's remaining defaults differ between them. The typography is Material's
 * default.
 */
package com.torverio.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val LightColors = lightColors(
    primary = UPrimary,
    onPrimary = Color.White,
    secondary = USecondary,
    onSecondary = Color.Black,
)

private val DarkColors = darkColors(
    primary = UPrimary,
    onPrimary = Color.White,
    secondary = USecondary,
    onSecondary = Color.Black,
)

@Composable
fun UraganTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(
        colors = if (darkTheme) DarkColors else LightColors,
        typography = Typography(),
        content = content
    )
}
