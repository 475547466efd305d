/*
 * Prints what starting the app produces and, on request, what the protocol page shows. The file
 * also holds two helpers that the other tests share. startLauncher resolves and runs the launcher
 * the way the system would. ProtocolScreen finds the protocol activity's views by position, so it
 * depends on the activity's layout order.
 */
package com.renrobex.smartlink

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.facebook.react.ReactApplication
import com.renrobex.smartlink.fusionauth.YKProtocolWebViewActivity
import com.renrobex.smartlink.fusionauth.YKProtocolWebViewActivity.Companion.EXTRA_HTML
import com.renrobex.smartlink.fusionauth.YKProtocolWebViewActivity.Companion.EXTRA_TITLE
import com.renrobex.smartlink.fusionauth.YKProtocolWebViewActivity.Companion.EXTRA_URL
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: Robolectric creates the application from the manifest, this starts
 * the manifest's launcher and prints what came of it. With -Dtitle, -Durl or -Dhtml it also opens
 * the protocol page with them and prints what the page shows. Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class SmartLinkLauncher {
  @Test
  fun start() {
    val launcher = startLauncher()
    val host = (launcher.application as ReactApplication).reactHost
    println("application: ${launcher.application.javaClass.name}")
    println("launcher: ${launcher.javaClass.name}")
    println("reactHost packages: ${host.packages.joinToString { it.javaClass.name }}")
    println("native modules: ${host.nativeModules.keys.joinToString()}")

    // The extra keys double as system property names, so each property that is set is passed on
    // under the same name.
    val extras = listOf(EXTRA_TITLE, EXTRA_URL, EXTRA_HTML).filter { System.getProperty(it) != null }
    // When no property is set, only the start-up lines are printed.
    if (extras.isEmpty()) return
    val intent = Intent(launcher, YKProtocolWebViewActivity::class.java)
    extras.forEach { intent.putExtra(it, System.getProperty(it)) }
    val page =
      ProtocolScreen(
        Robolectric.buildActivity(YKProtocolWebViewActivity::class.java, intent).setup().get(),
      )
    val web = shadowOf(page.web)
    println("protocol page title: ${page.title.text}")
    // This is set only when the page loaded HTML as data; when it is null, the page was given a
    // URL.
    val html = web.lastLoadDataWithBaseURL
    println(
      if (html != null) "loads HTML: ${html.data} (base URL ${html.baseUrl})"
      else "loads URL: ${web.lastLoadedUrl}",
    )
    println("spinner visible: ${page.spinner.visibility == View.VISIBLE}")
    println("error visible: ${page.error.visibility == View.VISIBLE} ${page.error.text}")
  }
}

/** Starts the activity that the manifest names as launcher, as Android's launcher does. */
fun startLauncher(): Activity {
  val app = RuntimeEnvironment.getApplication()
  // The !! fails when the manifest declares no launcher activity for this package.
  val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
  // The class is loaded by name from the resolved component, and asSubclass throws if it is not an
  // Activity.
  val launcher = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
  // setup() drives the activity from create through resume, so for a ReactActivity the host has
  // started by the time this returns.
  return Robolectric.buildActivity(launcher, intent).setup().get()
}

/** The views of YKProtocolWebViewActivity, in the order in which it adds them. */
class ProtocolScreen(activity: Activity) {
  /**
   * The content frame holds the one view that the activity set, and that view's children are the
   * header and content groups.
   */
  private val root =
    activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
  private val header = root.getChildAt(0) as ViewGroup
  private val content = root.getChildAt(1) as ViewGroup

  /**
   * These indices are fixed, so adding or reordering views in the activity breaks these casts or
   * returns the wrong view.
   */
  val back = header.getChildAt(0) as TextView
  val title = header.getChildAt(1) as TextView
  val reload = header.getChildAt(2) as TextView
  val web = content.getChildAt(0) as WebView
  val spinner = content.getChildAt(1) as ProgressBar
  val error = content.getChildAt(2) as TextView
}
