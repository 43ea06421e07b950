/*
 * Each call returns a new JVM repository with its own connection state.
 */
package id.ixvarel.cashtermax.workspace

internal fun createWorkspaceRepository(): WorkspaceRepository = JvmWorkspaceRepository()
