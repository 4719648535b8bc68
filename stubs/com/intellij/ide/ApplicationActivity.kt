// Stand-in for the host IDE.
package com.intellij.ide

interface ApplicationActivity {
  suspend fun execute()
}
