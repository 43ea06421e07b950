/*
 * Installs a single fixed light color scheme for the app through MaterialTheme, so any descendant
 * that reads MaterialTheme.colorScheme gets these colors.
 */
package id.ixvarel.cashtermax.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only a light scheme exists. Color roles not set here keep the lightColorScheme defaults.
 */
private val IxvarelLightColorScheme: ColorScheme = lightColorScheme(
    primary = Color(0xFF279231),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD8F2DB),
    onPrimaryContainer = Color(0xFF0F3B14),
    secondary = Color(0xFFFFCA28),
    onSecondary = Color(0xFF212121),
    secondaryContainer = Color(0xFFFFE9A7),
    onSecondaryContainer = Color(0xFF5C4300),
    tertiary = Color(0xFF1B6E24),
    onTertiary = Color.White,
    background = Color(0xFFF6FBF7),
    onBackground = Color(0xFF1F1F1F),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF212121),
    surfaceVariant = Color(0xFFE7F1E8),
    onSurfaceVariant = Color(0xFF556257),
    error = Color(0xFFB00020),
    onError = Color.White,
    errorContainer = Color(0xFFF9D9DF),
    onErrorContainer = Color(0xFF41000A),
    outline = Color(0xFF7A8B7E),
)

/**
 * Wrap screens in this to apply the Ixvarel colors; typography and shapes stay at Material 3
 * defaults.
 */
@Composable
fun IxvarelTheme(content: @Composable () -> Unit) {
    // The scheme is applied without checking the system dark-mode setting, so the app renders
    // light everywhere.
    MaterialTheme(
        colorScheme = IxvarelLightColorScheme,
        content = content,
    )
}
