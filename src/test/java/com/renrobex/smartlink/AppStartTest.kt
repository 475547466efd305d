package com.renrobex.smartlink

import android.content.res.Configuration
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.renrobex.smartlink.blufi.YKBluFiProvisioningPackage
import com.renrobex.smartlink.fusionauth.YKFusionAuthPackage
import expo.modules.ApplicationLifecycleDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  /**
   * Robolectric creates this application from the manifest and runs its onCreate before each test.
   */
  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun `the manifest's application loads React Native and tells Expo it was created`() {
    assertTrue(app is MainApplication)
    assertSame(app, ReactNativeApplicationEntryPoint.loadedContext)
    assertSame(app, ApplicationLifecycleDispatcher.createdApplication)
  }

  @Test
  fun `the launcher starts the one host, built from the autolinked list and both packages`() {
    startLauncher()
    val host = (app as MainApplication).reactHost
    assertSame(host, app.reactHost)
    // The autolinked list is empty here, so only the two app packages remain, and they must be in
    // this order.
    assertEquals(
      listOf(YKBluFiProvisioningPackage::class.java, YKFusionAuthPackage::class.java),
      host.packages.map { it.javaClass },
    )
    // The module map keeps insertion order, so the key order follows the package order.
    assertEquals(listOf("YKBluFiProvisioning", "YKFusionAuth"), host.nativeModules.keys.toList())
  }

  @Test
  fun `configuration changes reach Expo's listeners`() {
    val seen = mutableListOf<Configuration>()
    val listener =
      object : ApplicationLifecycleDispatcher.Listener {
        override fun onConfigurationChanged(newConfig: Configuration) {
          seen += newConfig
        }
      }
    // The dispatcher is a single shared object, so the finally block removes the listener to keep
    // it out of other tests.
    ApplicationLifecycleDispatcher.listeners += listener
    try {
      // This copies the current configuration and changes it, so the object that arrives can be
      // checked by identity.
      val landscape =
        Configuration(app.resources.configuration).apply {
          orientation = Configuration.ORIENTATION_LANDSCAPE
        }
      app.onConfigurationChanged(landscape)
      assertEquals(listOf(landscape), seen)
    } finally {
      ApplicationLifecycleDispatcher.listeners -= listener
    }
  }
}
