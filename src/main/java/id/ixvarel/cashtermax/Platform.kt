/*
 * Declares the contract for reporting the current platform's display name.
 */
package id.ixvarel.cashtermax

interface Platform {
    val name: String
}
