/*
 * Wraps the view model as a string callback; the unit text goes unchanged to updateEditorUnit.
 */
package id.ixvarel.cashtermax.sales

private class UpdateEditorUnitReference(private val receiver: ItemManagementViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        receiver.updateEditorUnit(value)
    }
}
