// Stand-in for the host IDE.
package com.intellij.internal.statistic.updater

import kotlinx.coroutines.CompletableDeferred

class StatisticsValidationUpdatedService {
  val updatedDeferred = CompletableDeferred<Unit>()
}
