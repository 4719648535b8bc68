/*
 * Registers a statistics event logger under recorder id "JFUS" that sends logs every hour
 * (3,600,000 ms) and when the IDE closes.
 */
package com.intellij.marketplace.statistics

import com.intellij.internal.statistic.eventLog.StatisticsEventLoggerProvider
import kotlin.time.Duration.Companion.hours

internal class JetBrainsFeatureUsageEventLoggerProvider :
  StatisticsEventLoggerProvider("JFUS", 1.hours.inWholeMilliseconds, sendLogsOnIdeClose = true)
