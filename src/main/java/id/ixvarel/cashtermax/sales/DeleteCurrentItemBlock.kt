/*
 * Deletes the single item with the given uid from the current session.
 */
package id.ixvarel.cashtermax.sales

internal suspend fun ItemManagementViewModel.deleteCurrentItemBlock(itemUid: String) {
    repository.deleteItem(session, itemUid)
}
