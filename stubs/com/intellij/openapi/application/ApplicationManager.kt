// Stand-in for the host IDE.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManagerEx

class Application : ComponentManagerEx {
  var isUnitTestMode = false
  private val services = HashMap<Class<*>, Any>()

  /**
   * Any class becomes a service, built by its no-argument constructor and cached.
   */
  override suspend fun <T : Any> getServiceAsync(keyClass: Class<T>): T =
    keyClass.cast(services.getOrPut(keyClass) { keyClass.getDeclaredConstructor().newInstance() })
}

object ApplicationManager {
  private var application = Application()

  fun getApplication() = application

  fun setApplication(application: Application) { this.application = application }
}
