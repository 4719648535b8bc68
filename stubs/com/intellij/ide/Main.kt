// Stand-in for the host IDE's startup.
package com.intellij.ide

import com.intellij.internal.statistic.eventLog.StatisticsEventLogProviderUtil
import com.intellij.internal.statistic.eventLog.StatisticsEventLoggerProvider
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

interface ApplicationActivity {
  suspend fun execute()
}

/**
 * Instantiates every plugin.xml element with an implementation attribute, whatever its tag, unlike
 * the IntelliJ Platform, which registers extensions per extension point.
 */
fun CoroutineScope.loadPlugin() {
  val classLoader = ApplicationActivity::class.java.classLoader
  val elements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
    .parse(classLoader.getResourceAsStream("META-INF/plugin.xml")).getElementsByTagName("*")
  for (i in 0 until elements.length) {
    val implementation = elements.item(i).attributes.getNamedItem("implementation")?.nodeValue ?: continue
    val extension = try {
      classLoader.loadClass(implementation).getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    } catch (e: ReflectiveOperationException) {
      if (e.cause is ExtensionNotApplicableException) continue else throw e
    }
    if (extension is StatisticsEventLoggerProvider) StatisticsEventLogProviderUtil.providers[extension.recorderId] = extension
    if (extension is ApplicationActivity) launch { extension.execute() }
  }
}

fun main() = runBlocking { loadPlugin() }
