/*
 * Launches a Compose desktop application whose composable content comes from MainApplication.
 */
package id.ixvarel.cashtermax

import androidx.compose.ui.window.application

fun main() = application(content = MainApplication.content)
