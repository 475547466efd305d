/*
 * Boots the React Native host for the app through Expo's host factory and lifecycle hooks. The
 * host is built lazily on first access from the autolinked package list plus two native packages.
 * onCreate and onConfigurationChanged forward the Application lifecycle to Expo's dispatcher.
 */
package com.renrobex.smartlink

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.renrobex.smartlink.blufi.YKBluFiProvisioningPackage
import com.renrobex.smartlink.fusionauth.YKFusionAuthPackage
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

class MainApplication : Application(), ReactApplication {

  override val reactHost: ReactHost by lazy {
    ExpoReactHostFactory.getDefaultReactHost(
      context = applicationContext,
      packageList =
        PackageList(this).packages.apply {
          // Packages that are not autolinked are added manually.
          add(YKBluFiProvisioningPackage())
          add(YKFusionAuthPackage())
        },
    )
  }

  override fun onCreate() {
    super.onCreate()
    // React Native is loaded before Expo's modules are told that the application exists.
    loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
