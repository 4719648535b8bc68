package com.intellij.marketplace.statistics

import com.intellij.internal.statistic.eventLog.StatisticsEventLogProviderUtil
import com.intellij.internal.statistic.eventLog.uploader.EventLogExternalUploader
import com.intellij.internal.statistic.eventLog.validator.IntellijSensitiveDataValidator
import com.intellij.internal.statistic.updater.StatisticsValidationUpdatedService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManagerEx
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.delay

internal suspend fun runValidationRulesUpdate() {
  // An unset property gives null, which toBoolean() reads as false, so the delay applies unless
  // the property is "true".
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

/**
 * Null when no "JFUS" provider is registered or it has another type; callers then skip their work.
 */
internal fun getJfusProvider(): JetBrainsFeatureUsageEventLoggerProvider? =
  StatisticsEventLogProviderUtil.getEventLogProvider("JFUS") as? JetBrainsFeatureUsageEventLoggerProvider
