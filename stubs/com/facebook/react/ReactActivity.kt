// Stand-in for React Native's ReactActivity (see README): on create it reads the application's
// reactHost and starts it.
package com.facebook.react

import android.app.Activity
import android.os.Bundle

abstract class ReactActivity : Activity() {
  /**
   * The name is unread here, whereas React Native renders the component registered under it.
   */
  protected open fun getMainComponentName(): String? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    (application as ReactApplication).reactHost.start()
  }
}
