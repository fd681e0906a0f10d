/*
 * Brand colours shared by the Material theme and the top bar.
 */
package com.torverio.ui.theme

import androidx.compose.ui.graphics.Color

val UPrimary = Color(0xFF1565C0)
val USecondary = Color(0xFFFF8F00)
