package com.intellij.marketplace.statistics

import com.intellij.internal.statistic.eventLog.StatisticsEventLoggerProvider
import kotlin.time.Duration.Companion.hours

/**
 * The "JFUS" event log: sent every hour, and on IDE close.
 */
internal class JetBrainsFeatureUsageEventLoggerProvider :
  StatisticsEventLoggerProvider("JFUS", 1.hours.inWholeMilliseconds, sendLogsOnIdeClose = true)
