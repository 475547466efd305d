/*
 * Supplies only the component name; all other startup behaviour is inherited from ReactActivity.
 */
package com.renrobex.smartlink

import com.facebook.react.ReactActivity

/**
 * The launcher. ReactActivity starts the application's reactHost; "main" is the component that
 * JavaScript registers.
 */
class MainActivity : ReactActivity() {
  override fun getMainComponentName(): String = "main"
}
