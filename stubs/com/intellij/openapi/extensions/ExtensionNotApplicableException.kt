// Stand-in for the host IDE.
package com.intellij.openapi.extensions

class ExtensionNotApplicableException : RuntimeException() {
  companion object { fun create() = ExtensionNotApplicableException() }
}
