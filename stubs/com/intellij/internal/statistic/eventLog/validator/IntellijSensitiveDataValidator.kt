// Stand-in for the host IDE.
package com.intellij.internal.statistic.eventLog.validator

class IntellijSensitiveDataValidator(private val recorderId: String) {
  /**
   * Only prints; downloads no rules.
   */
  fun update() = println("$recorderId: validation rules updated")

  companion object { fun getInstance(recorderId: String) = IntellijSensitiveDataValidator(recorderId) }
}
