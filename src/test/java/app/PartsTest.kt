/*
 * Checks three helpers under Robolectric. The first maps java.util.logging levels onto
 * android.util.Log priorities and drops OFF. The second checks Version's packing, ordering,
 * equality and range checks. The third checks the text a LambdaBase subclass gives for its
 * function type. ShadowLog captures real Log calls so the priorities written can be asserted.
 */
package app

import app.lambda.LambdaBase
import app.log.AndroidLogger
import app.version.Version
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.logging.Level

@RunWith(RobolectricTestRunner::class)
class PartsTest {

    @Test
    fun androidLoggerMapsLevelsAndDropsOff() {
        val logger = AndroidLogger("tag")
        val levels = listOf(Level.FINEST, Level.FINER, Level.FINE, Level.CONFIG, Level.INFO, Level.WARNING, Level.SEVERE)
        // The expected values are Log priorities: VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6.
        // Each pair of finer levels shares one priority.
        assertEquals(listOf(2, 2, 3, 3, 4, 5, 6), levels.map { logger.toAndroidPriority(it) })

        logger.log(Level.OFF, "dropped")
        logger.logWithThrowable(Level.OFF, "dropped", RuntimeException())
        logger.log(Level.WARNING, "kept")
        logger.logWithThrowable(Level.SEVERE, "failed", RuntimeException("cause"))
        val logs = ShadowLog.getLogsForTag("tag")
        // Only the WARNING and SEVERE calls reach the log; both OFF calls are dropped.
        assertEquals(listOf(5, 6), logs.map { it.type })
        // The throwable's stack trace follows the message after a newline.
        assertTrue(logs[1].msg.startsWith("failed\njava.lang.RuntimeException: cause"))
    }

    @Test
    fun versionPacksComparesAndPrints() {
        // 66376 is 1*65536 + 3*256 + 72, one byte per part.
        assertEquals(66376, Version.CURRENT.packed)
        assertEquals("1.3.72", Version.CURRENT.toString())
        assertTrue(Version(1, 4, 0) > Version(1, 3, 255))
        assertEquals(Version(2, 0, 1), Version(2, 0, 1))
        // Each case puts one part just outside 0..255 and expects IllegalArgumentException.
        for (bad in listOf(intArrayOf(256, 0, 0), intArrayOf(0, -1, 0), intArrayOf(0, 0, 256))) {
            try {
                Version(bad[0], bad[1], bad[2])
                throw AssertionError("accepted ${bad.toList()}")
            } catch (expected: IllegalArgumentException) {
            }
        }
    }

    @Test
    fun lambdaNamesItsFunctionType() {
        val lambda = object : LambdaBase(1), (Int) -> Int {
            override fun invoke(value: Int) = value
        }
        // The expected text names the boxed parameter and return types of (Int) -> Int.
        assertEquals("Function1<java.lang.Integer, java.lang.Integer>", lambda.toString())
    }
}
