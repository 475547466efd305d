// Stand-in for React Native's ReactHost (see README): started, it asks each package for its native
// modules and view managers and keeps the modules by name. No JavaScript runs.
package com.facebook.react

import android.content.Context
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class ReactHost(context: Context, val packages: List<ReactPackage>) {
  private val reactContext = ReactApplicationContext(context)

  val nativeModules = linkedMapOf<String, NativeModule>()

  fun start() {
    for (reactPackage in packages) {
      reactPackage.createNativeModules(reactContext).associateByTo(nativeModules) { it.getName() }
      // The view managers are discarded here, whereas React Native keeps them to render native
      // views.
      reactPackage.createViewManagers(reactContext)
    }
  }
}
