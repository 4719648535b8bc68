// Stand-in for the host IDE.
package com.intellij.internal.statistic.eventLog

abstract class StatisticsEventLoggerProvider(val recorderId: String, val sendFrequencyMs: Long, val sendLogsOnIdeClose: Boolean) {
  /**
   * Consent comes only from the fus.consent property here, unlike the IDE.
   */
  fun isLoggingEnabled() = System.getProperty("fus.consent") == "true"

  val isSendEnabled get() = isLoggingEnabled()
}

object StatisticsEventLogProviderUtil {
  val providers = HashMap<String, StatisticsEventLoggerProvider>()

  fun getEventLogProvider(recorderId: String) = providers[recorderId]
}
