// Stand-in for the host IDE's startup: loads the plug-in from its META-INF/plugin.xml.
package com.intellij.ide

import com.intellij.internal.statistic.eventLog.StatisticsEventLogProviderUtil
import com.intellij.internal.statistic.eventLog.StatisticsEventLoggerProvider
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import java.lang.reflect.InvocationTargetException
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.w3c.dom.Element

fun CoroutineScope.loadPlugin() {
  val classLoader = ApplicationActivity::class.java.classLoader
  val elements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
    .parse(classLoader.getResourceAsStream("META-INF/plugin.xml")).getElementsByTagName("*")
  for (i in 0 until elements.length) {
    val implementation = (elements.item(i) as Element).getAttribute("implementation").ifEmpty { continue }
    val extension = try {
      Class.forName(implementation, true, classLoader).getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    } catch (e: InvocationTargetException) {
      if (e.targetException is ExtensionNotApplicableException) continue else throw e
    }
    if (extension is StatisticsEventLoggerProvider) StatisticsEventLogProviderUtil.providers[extension.recorderId] = extension
    if (extension is ApplicationActivity) launch { extension.execute() }
  }
}

// Runs on, as the IDE does, until it is stopped.
fun main() = runBlocking { loadPlugin() }
