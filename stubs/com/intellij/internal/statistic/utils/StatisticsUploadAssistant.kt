// Stand-in for the host IDE.
package com.intellij.internal.statistic.utils

object StatisticsUploadAssistant {
  fun getEventLogStatisticsService(recorderId: String) = EventLogStatisticsService(recorderId)
}

class EventLogStatisticsService(private val recorderId: String) {
  /**
   * Only prints; uploads nothing.
   */
  fun send() = println("$recorderId: event log sent")
}
