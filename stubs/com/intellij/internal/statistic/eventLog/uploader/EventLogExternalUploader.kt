// Stand-in for the host IDE.
package com.intellij.internal.statistic.eventLog.uploader

import com.intellij.internal.statistic.eventLog.StatisticsEventLoggerProvider

object EventLogExternalUploader {
  /**
   * Only prints one line per provider and reads no upload results.
   */
  fun logPreviousExternalUploadResult(providers: List<StatisticsEventLoggerProvider>) =
    providers.forEach { println("${it.recorderId}: previous external upload result logged") }
}
