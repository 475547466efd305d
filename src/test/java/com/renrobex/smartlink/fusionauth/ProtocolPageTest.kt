/*
 * Opens YKProtocolWebViewActivity with chosen intents under Robolectric and checks the content it
 * loads and the title it shows. It also checks how the page handles load errors, back presses and
 * new intents. Each test opens the page with open and reads its views through ProtocolScreen. The
 * WebView is inspected through its Robolectric shadow, which records the last URL or data loaded
 * and the client that the activity installed. Page events are fired by calling that client
 * directly.
 */
package com.renrobex.smartlink.fusionauth

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebViewClient
import com.renrobex.smartlink.ProtocolScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ProtocolPageTest {
  /**
   * Puts each pair in as a string extra and sets the optional data as the intent's URI, then runs
   * the activity through resume.
   */
  private fun open(
    vararg extras: Pair<String, String>,
    data: String? = null,
  ): ActivityController<YKProtocolWebViewActivity> {
    val intent = Intent(RuntimeEnvironment.getApplication(), YKProtocolWebViewActivity::class.java)
    extras.forEach { (name, value) -> intent.putExtra(name, value) }
    intent.data = data?.let(Uri::parse)
    return Robolectric.buildActivity(YKProtocolWebViewActivity::class.java, intent).setup()
  }

  private fun ActivityController<YKProtocolWebViewActivity>.screen() = ProtocolScreen(get())

  /**
   * A minimal request in which only the URL and the main-frame flag vary; every other field is
   * fixed.
   */
  private fun request(url: String, mainFrame: Boolean) =
    object : WebResourceRequest {
      override fun getUrl() = Uri.parse(url)

      override fun isForMainFrame() = mainFrame

      override fun isRedirect() = false

      override fun hasGesture() = false

      override fun getMethod() = "GET"

      override fun getRequestHeaders() = emptyMap<String, String>()
    }

  @Test
  fun `HTML wins over the URL, which becomes its base, and a URL alone or the data is loaded`() {
    // Whitespace at both ends of the HTML is trimmed, and the URL serves only as the base, so
    // loadUrl is never called.
    val html = open("html" to " <p>条款</p>\n", "url" to TERMS).screen()
    val loaded = shadowOf(html.web).lastLoadDataWithBaseURL
    assertEquals("<p>条款</p>", loaded.data)
    assertEquals(TERMS, loaded.baseUrl)
    assertNull(shadowOf(html.web).lastLoadedUrl)

    val url = open("url" to TERMS).screen()
    assertEquals(TERMS, shadowOf(url.web).lastLoadedUrl)
    assertEquals(View.VISIBLE, url.spinner.visibility)

    // With no extras, the intent's data URI is loaded as the URL.
    assertEquals(TERMS, shadowOf(open(data = TERMS).screen().web).lastLoadedUrl)
  }

  @Test
  fun `the title comes from title, else name, without the book marks, and blank falls back`() {
    assertEquals("用户协议", open("title" to "《用户协议》", "name" to "别名").screen().title.text)
    assertEquals("隐私政策", open("name" to "《隐私政策》").screen().title.text)
    // Once the spaces and book marks are removed the title is blank, so the fallback title shows.
    assertEquals("协议详情", open("title" to " 《》 ", "url" to TERMS).screen().title.text)
  }

  @Test
  fun `without URL or HTML the page is hidden behind the empty-address error`() {
    val page = open("title" to "用户协议").screen()
    assertEquals("协议地址为空", page.error.text)
    assertEquals(View.VISIBLE, page.error.visibility)
    assertEquals(View.GONE, page.web.visibility)
    assertEquals(View.GONE, page.spinner.visibility)
  }

  @Test
  fun `main-frame errors replace the page until a tap retries, subresource errors don't`() {
    val page = open("url" to TERMS).screen()
    val client = shadowOf(page.web).webViewClient
    client.onPageFinished(page.web, TERMS)
    assertEquals(View.GONE, page.spinner.visibility)

    // A failing subresource, such as an image, leaves the page visible.
    client.onReceivedError(page.web, request("$TERMS/logo.png", mainFrame = false), LOAD_ERROR)
    assertEquals(View.VISIBLE, page.web.visibility)
    assertEquals(View.GONE, page.error.visibility)

    client.onReceivedHttpError(
      page.web,
      request(TERMS, mainFrame = true),
      WebResourceResponse("text/html", "UTF-8", 503, "Service Unavailable", emptyMap(), null),
    )
    // An HTTP error puts its status code into the message.
    assertEquals("页面加载失败\n服务器返回 503，请稍后重试。", page.error.text)
    assertEquals(View.GONE, page.web.visibility)

    // Loading another page first means the next check proves that tapping the error loads the
    // terms URL again.
    page.web.loadUrl("about:blank")
    page.error.performClick()
    assertEquals(TERMS, shadowOf(page.web).lastLoadedUrl)
    assertEquals(View.VISIBLE, page.web.visibility)
    assertEquals(View.GONE, page.error.visibility)

    // A network-level error has no status code and gives a different message from an HTTP error.
    client.onReceivedError(page.web, request(TERMS, mainFrame = true), LOAD_ERROR)
    assertEquals("页面加载失败\n网络连接似乎中断了，请检查网络后重试。", page.error.text)
    assertEquals(View.VISIBLE, page.error.visibility)
  }

  @Test
  fun `reload loads again, back walks the history before closing, and the arrow closes`() {
    val activity = open("url" to TERMS).get()
    val page = ProtocolScreen(activity)
    // The same step here makes the reload observable.
    page.web.loadUrl("about:blank")
    page.reload.performClick()
    assertEquals(TERMS, shadowOf(page.web).lastLoadedUrl)

    // Back goes back in the history while the WebView can, and finishes the activity only once it
    // can't.
    shadowOf(page.web).setCanGoBack(true)
    activity.onBackPressed()
    assertEquals(1, shadowOf(page.web).goBackInvocations)
    assertFalse(activity.isFinishing)
    shadowOf(page.web).setCanGoBack(false)
    activity.onBackPressed()
    assertTrue(activity.isFinishing)

    val other = open("url" to TERMS).get()
    // The header's back arrow also finishes the activity.
    ProtocolScreen(other).back.performClick()
    assertTrue(other.isFinishing)
  }

  @Test
  fun `a new intent replaces title and content in the singleTop screen without an action bar`() {
    val controller = open("title" to "用户协议", "url" to TERMS)
    val activity = controller.get()
    // The launch mode comes from the manifest, and singleTop sends a repeat launch to onNewIntent
    // in the same activity.
    assertEquals(
      ActivityInfo.LAUNCH_SINGLE_TOP,
      activity.packageManager.getActivityInfo(activity.componentName, 0).launchMode,
    )
    // There is no action bar; the page draws its own header.
    assertNull(activity.actionBar)

    // The new intent carries no URL, so the HTML loads with a null base and the name supplies the
    // title.
    controller.newIntent(Intent().putExtra("name", "《隐私政策》").putExtra("html", "<p>隐私</p>"))
    val page = controller.screen()
    assertEquals("隐私政策", page.title.text)
    val loaded = shadowOf(page.web).lastLoadDataWithBaseURL
    assertEquals("<p>隐私</p>", loaded.data)
    assertNull(loaded.baseUrl)
  }

  private companion object {
    /**
     * Any https URL works, because the shadow only records it and nothing is fetched.
     */
    const val TERMS = "https://example.com/terms"

    /**
     * A host-lookup failure, used here both as a main-frame error and as a subresource error.
     */
    val LOAD_ERROR =
      object : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP

        override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
      }
  }
}
