/*
 * Tests the plug-in's scheduled statistics jobs by loading it through the stubbed host under
 * virtual time and recording the minute at which each matching "JFUS" line is printed. Each test
 * sets consent through the fus.consent property and compares the recorded minutes with an expected
 * list. Every test instance installs a fresh Application into ApplicationManager.
 */
package com.intellij.marketplace.statistics

import com.intellij.ide.loadPlugin
import com.intellij.internal.statistic.updater.StatisticsValidationUpdatedService
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import java.io.PrintStream
import java.util.Properties
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class JetBrainsFeatureUsageJobsSchedulerTest {
  /**
   * A snapshot taken when the test instance is built, which tearDown puts back so that properties
   * such as fus.consent don't carry over to the next test.
   */
  private val properties = System.getProperties().clone() as Properties
  private val application = Application().also { ApplicationManager.setApplication(it) }

  @After
  fun tearDown() = System.setProperties(properties)

  // Loads the plug-in as the host does: the virtual minutes, in seven hours, of lines "JFUS: <line>...".
  private fun minutes(line: String, consent: Boolean) = buildList {
    System.setProperty("fus.consent", "$consent")
    runTest {
      System.setOut(object : PrintStream(System.out) {
        override fun println(x: Any?) {
          // currentTime is in virtual milliseconds, so dividing by 60,000 gives whole minutes:
          // 10,800,000 ms gives 180.
          if ("$x".startsWith("JFUS: $line")) add(testScheduler.currentTime / 60_000)
        }
      })
      backgroundScope.loadPlugin()
      // Only virtual time passes, so seven hours of scheduling run at once, and jobs left in
      // backgroundScope are cancelled when runTest ends.
      testScheduler.advanceTimeBy(7.hours)
    }
  }

  @Test
  fun notApplicableInUnitTestMode() {
    application.isUnitTestMode = true
    // The empty prefix matches every JFUS line, so unit-test mode must print none at all.
    assertEquals(listOf<Long>(), minutes("", true))
  }

  @Test
  fun sendsEventLog() {
    // Expects the first send at minute 6 and then one every 60 minutes: 6, 66, ..., 366, which
    // makes seven sends within 420.
    assertEquals((6L..420 step 60).toList(), minutes("event log sent", true))
    assertEquals(listOf<Long>(), minutes("event log sent", false))
  }

  @Test
  fun updatesValidationRules() {
    // Expects the first update at minute 3 and then one every 180 minutes, so 363 is the last
    // update within 420.
    assertEquals(listOf<Long>(3, 183, 363), minutes("validation rules updated", true))
    runTest { assertEquals(true, application.getServiceAsync(StatisticsValidationUpdatedService::class.java).updatedDeferred.isCompleted) }
    assertEquals(listOf<Long>(), minutes("validation rules updated", false))
    // With this property the first update moves from minute 3 to minute 0, and the 180-minute
    // spacing stays the same.
    System.setProperty("fus.internal.reduce.initial.delay", "true")
    assertEquals(listOf<Long>(0, 180, 360), minutes("validation rules updated", true))
  }

  /**
   * Expects exactly one log, at minute 3, even without consent.
   */
  @Test
  fun logsPreviousExternalUploadResult() =
    assertEquals(listOf<Long>(3), minutes("previous external upload result logged", false))
}
