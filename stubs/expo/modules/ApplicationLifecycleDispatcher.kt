// Stand-in for Expo's ApplicationLifecycleDispatcher (see README): it notes the created
// application and forwards the application's lifecycle to its listeners.
package expo.modules

import android.app.Application
import android.content.res.Configuration

object ApplicationLifecycleDispatcher {
  interface Listener {
    fun onCreate(application: Application) {}

    fun onConfigurationChanged(newConfig: Configuration) {}
  }

  /**
   * Tests fill this list by hand, whereas Expo gathers listeners from its module packages.
   */
  val listeners = mutableListOf<Listener>()

  var createdApplication: Application? = null
    private set

  @JvmStatic
  fun onApplicationCreate(application: Application) {
    createdApplication = application
    listeners.forEach { it.onCreate(application) }
  }

  @JvmStatic
  fun onConfigurationChanged(application: Application, newConfig: Configuration) {
    listeners.forEach { it.onConfigurationChanged(newConfig) }
  }
}
