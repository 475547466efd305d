// Stand-in for React Native's ReactNativeApplicationEntryPoint (see README): the real one loads
// native libraries built for Android devices, which the JVM can't load, so this one only notes
// the context that React Native was loaded for.
package com.facebook.react

import android.content.Context

object ReactNativeApplicationEntryPoint {
  var loadedContext: Context? = null
    private set

  @JvmStatic
  fun loadReactNative(context: Context) {
    loadedContext = context
  }
}
