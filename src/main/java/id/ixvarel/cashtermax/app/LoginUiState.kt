/*
 * UI state for the login screen: whether a submission is in progress and any error message to
 * show.
 */
package id.ixvarel.cashtermax.app

data class LoginUiState(
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
)
