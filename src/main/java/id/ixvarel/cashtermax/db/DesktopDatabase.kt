/*
 * Resolves where each account's database file lives under the user's home folder and opens a
 * SQLite connection to it. The path is resolved first and then opened; every open returns a new
 * driver that the caller owns and must close.
 */
package id.ixvarel.cashtermax.db

import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Locale
import java.util.Properties

/**
 * One open connection to an account database file; closing the driver releases it.
 */
class DesktopDatabaseConnection(
    val driver: SqlDriver,
    val database: IxvarelMaxDatabase,
)

/**
 * Opens (and on a new file creates) the account database at path. The schema is created when the
 * file's user_version is 0 and kept otherwise. Several connections reach one file (session holder,
 * workspace, sales, sync), so a writer waits for the lock instead of failing at once.
 */
fun openDesktopDatabase(path: Path): DesktopDatabaseConnection {
    /**
     * A new account's folder may not exist yet; createDirectories leaves an existing folder as it
     * is.
     */
    path.toAbsolutePath().parent?.let { Files.createDirectories(it) }
    val properties = Properties().apply {
        // SQLite busy timeout in milliseconds: a connection blocked by another connection's lock
        // retries for up to 15 000 ms, 15 seconds, before the statement fails.
        setProperty("busy_timeout", BUSY_TIMEOUT_MILLIS.toString())
    }
    val driver = JdbcSqliteDriver("jdbc:sqlite:$path", properties, IxvarelMaxDatabase.Schema)
    return DesktopDatabaseConnection(driver, IxvarelMaxDatabase(driver))
}

/**
 * ~/.cashtermax-desktop/accounts/<lower-cased user id, unsafe characters as "_">/cashtermax.db
 */
fun resolveDesktopAccountDatabasePath(userId: String): Path {
    val root = Paths.get(System.getProperty("user.home"))
        .resolve(".cashtermax-desktop")
        .resolve("accounts")
    Files.createDirectories(root)

    // Runs of characters outside a-z, 0-9, dot, underscore and hyphen collapse to one underscore,
    // then edge underscores are trimmed: "User@Mail" becomes "user_mail", and an id made only of
    // such characters falls back to "account".
    val accountFolderName = userId
        .lowercase(Locale.ROOT)
        .replace(Regex("[^a-z0-9._-]+"), "_")
        .trim('_')
        .ifBlank { "account" }

    return root.resolve(accountFolderName).resolve("cashtermax.db")
}

private const val BUSY_TIMEOUT_MILLIS = 15_000
