/*
 * Runs background statistics work for the "JFUS" event log after the application starts. Three
 * concurrent coroutines log the previous external upload result, repeatedly send the log, and
 * refresh validation rules. Each job looks up the provider through getJfusProvider and returns
 * quietly when it is absent or the relevant setting is off. All jobs are children of the scope in
 * execute, so cancelling the activity cancels them.
 */
package com.intellij.marketplace.statistics

import com.intellij.ide.ApplicationActivity
import com.intellij.internal.statistic.eventLog.StatisticsEventLogProviderUtil
import com.intellij.internal.statistic.eventLog.StatisticsEventLoggerProvider
import com.intellij.internal.statistic.eventLog.uploader.EventLogExternalUploader
import com.intellij.internal.statistic.eventLog.validator.IntellijSensitiveDataValidator
import com.intellij.internal.statistic.updater.StatisticsValidationUpdatedService
import com.intellij.internal.statistic.utils.StatisticsUploadAssistant
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Runs the JetBrains feature usage statistics jobs: checking the previous external upload result,
 * periodically sending the event log and updating the validation rules.
 */
private class JetBrainsFeatureUsageJobsScheduler : ApplicationActivity {
  init {
    // Not applicable in unit test mode.
    if (ApplicationManager.getApplication().isUnitTestMode)
      throw ExtensionNotApplicableException.create()
  }

  override suspend fun execute() {
    coroutineScope {
      launch {
        checkPreviousExternalUploadResult()
      }

      launch {
        runEventLogStatisticsService()
      }

      launch {
        runValidationRulesUpdate()
      }

      // Keeps execute suspended even after the one-shot jobs finish, so it returns only on
      // cancellation.
      awaitCancellation()
    }
  }


  private suspend fun runEventLogStatisticsService() {
    // Wait a minute before starting the send job.
    delay(1.minutes)

    val provider = getJfusProvider() ?: return
    // The nested scope keeps this function suspended while the send loop runs, and returns at once
    // when sending is disabled.
    coroutineScope {
      launchStatisticsSendJob(provider, this)
    }
  }

  private fun launchStatisticsSendJob(provider: StatisticsEventLoggerProvider, coroutineScope: CoroutineScope) {
    if (!provider.isSendEnabled) {
      return
    }
    coroutineScope.launch {
      // Initial delay before the first send
      delay(5.minutes)
      while (isActive) {
        StatisticsUploadAssistant.getEventLogStatisticsService("JFUS").send()
        // Waits the provider's send frequency between sends; the loop stops once the coroutine is
        // cancelled.
        delay(provider.sendFrequencyMs.milliseconds)
      }
    }
  }

}

internal suspend fun runValidationRulesUpdate() {
  // Only the property value "true" skips the start delay; a missing property parses as false.
  if (!System.getProperty("fus.internal.reduce.initial.delay").toBoolean()) {
    delay(3.minutes)
  }
  // Refresh the validation rules every three hours
  while (true) {
    updateValidationRules()
    (ApplicationManager.getApplication() as ComponentManagerEx).getServiceAsync(StatisticsValidationUpdatedService::class.java).updatedDeferred.complete(Unit)
    delay(180.minutes)
  }
}

private fun updateValidationRules() {
  val provider = getJfusProvider() ?: return
  // Rules are refreshed only while logging is enabled, but the caller still completes the
  // deferred.
  if (provider.isLoggingEnabled()) {
    IntellijSensitiveDataValidator.getInstance("JFUS").update()
  }
}

internal suspend fun checkPreviousExternalUploadResult() {
  delay(3.minutes)
  val provider = getJfusProvider() ?: return
  if (provider.sendLogsOnIdeClose) {
    EventLogExternalUploader.logPreviousExternalUploadResult(listOf(provider))
  }
}

internal fun getJfusProvider(): JetBrainsFeatureUsageEventLoggerProvider? =
  StatisticsEventLogProviderUtil.getEventLogProvider("JFUS") as? JetBrainsFeatureUsageEventLoggerProvider
