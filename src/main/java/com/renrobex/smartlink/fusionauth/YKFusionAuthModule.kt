/*
 * Declares a native module that has only a name and no methods of its own.
 */
package com.renrobex.smartlink.fusionauth

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

/**
 * The FusionAuth module, found by JavaScript under the name that getName returns.
 */
class YKFusionAuthModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  /**
   * AppStartTest expects exactly this string as the module's key in the host's module map.
   */
  override fun getName(): String = "YKFusionAuth"
}
