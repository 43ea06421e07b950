/*
 * Lists the two states a desktop window can take: floating or maximized.
 */
package id.ixvarel.cashtermax.device

enum class DesktopWindowPlacement {
    FLOATING,
    MAXIMIZED
}
