/*
 * Declares logging at java.util.logging levels, with or without an attached throwable.
 */
package app

import java.util.logging.Level

/**
 * Logs a message at a java.util.logging level.
 */
interface Logger {
    fun log(level: Level, msg: String)

    fun logWithThrowable(level: Level, msg: String, throwable: Throwable)
}
