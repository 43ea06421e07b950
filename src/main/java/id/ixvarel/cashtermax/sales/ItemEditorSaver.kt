/*
 * Invoking saves the held input through the view model's repository and session, returning the
 * repository's string result.
 */
package id.ixvarel.cashtermax.sales

internal class ItemEditorSaver(
    private val viewModel: ItemManagementViewModel,
    private val input: SaveManagedItemInput,
) {
    public suspend operator fun invoke(): String =
        viewModel.repository.saveItem(viewModel.session, input)
}
