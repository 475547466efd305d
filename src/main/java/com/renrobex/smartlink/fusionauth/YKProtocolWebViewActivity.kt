/*
 * Shows a protocol page full-screen in a WebView under a header built in code, with back and
 * reload buttons. The launching Intent supplies a title, a URL and optional raw HTML.
 * resolveIntent copies these into the current* fields, which createContentView,
 * loadCurrentProtocol and reload all read. The view fields let the WebViewClient callbacks and
 * showError switch between the page, a centered spinner and a tap-to-retry error text. A new
 * Intent sent to the running activity replaces the fields and reloads in place.
 */
package com.renrobex.smartlink.fusionauth

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class YKProtocolWebViewActivity : Activity() {
  private var currentTitle: String = "协议详情"
  /**
   * If the URL and the HTML are both empty, there is nothing to show.
   */
  private var currentUrl: String = ""
  private var currentHtml: String = ""

  /**
   * createContentView fills these fields and they stay null until then, so every ?. call made
   * earlier does nothing.
   */
  private var titleView: TextView? = null
  private var webView: WebView? = null
  private var progressBar: ProgressBar? = null
  private var errorView: TextView? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    window.statusBarColor = COLOR_SURFACE
    window.navigationBarColor = COLOR_SURFACE
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    // The Intent must be resolved before the layout is built, because the header reads
    // currentTitle and the spinner's starting visibility reads currentUrl.
    resolveIntent(intent)
    Log.d(TAG, "open title=$currentTitle url=$currentUrl action=${intent.action}")

    // The views must exist before showError or a load runs, or their null fields would make both
    // do nothing.
    setContentView(createContentView())

    if (currentUrl.isBlank() && currentHtml.isBlank()) {
      showError("协议地址为空")
      return
    }

    loadCurrentProtocol()
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    if (intent == null) {
      return
    }
    setIntent(intent)
    resolveIntent(intent)
    Log.d(TAG, "new intent title=$currentTitle url=$currentUrl action=${intent.action}")
    // The header is not rebuilt, so the new title has to be pushed into the existing view.
    titleView?.text = currentTitle
    reload()
  }

  override fun onBackPressed() {
    // Back first walks the WebView's own history and closes the activity only when there is no
    // earlier page.
    val webView = webView
    if (webView != null && webView.canGoBack()) {
      webView.goBack()
      return
    }
    super.onBackPressed()
  }

  override fun onDestroy() {
    (webView?.parent as? ViewGroup)?.removeView(webView)
    webView?.stopLoading()
    webView?.destroy()
    webView = null
    super.onDestroy()
  }

  private fun resolveIntent(intent: Intent) {
    // The title falls back from the title extra to a name extra to the default, then passes
    // through normalizeTitle.
    currentTitle =
      normalizeTitle(
      intent.getStringExtra(EXTRA_TITLE)
        ?: intent.getStringExtra("name")
        ?: "协议详情",
      )
    // With no url extra, the Intent's data URI is used instead.
    currentUrl =
      intent.getStringExtra(EXTRA_URL)
        ?: intent.dataString
        ?: ""
    currentHtml =
      intent.getStringExtra(EXTRA_HTML)
        ?: ""
  }

  private fun createContentView(): View {
    val root = LinearLayout(this).apply {
      orientation = LinearLayout.VERTICAL
      setBackgroundColor(COLOR_BACKGROUND)
      layoutParams =
        LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT,
        )
    }

    root.addView(createHeaderView())

    // Zero height with weight 1 gives this container all the vertical space left below the header.
    val content = FrameLayout(this).apply {
      layoutParams =
        LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          0,
          1f,
        )
    }

    val web = WebView(this).apply {
      layoutParams =
        FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT,
        )
      setBackgroundColor(COLOR_SURFACE)
      settings.javaScriptEnabled = true
      settings.domStorageEnabled = true
      settings.cacheMode = WebSettings.LOAD_DEFAULT
      // Compatibility mode lets an HTTPS page load some HTTP content instead of blocking all of
      // it.
      settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
      settings.loadsImagesAutomatically = true
      // Wide viewport with overview mode lays the page out at its declared width and zooms it out
      // to fit the screen.
      settings.useWideViewPort = true
      settings.loadWithOverviewMode = true
      webViewClient = object : WebViewClient() {
        override fun onPageStarted(
          view: WebView?,
          url: String?,
          favicon: Bitmap?,
        ) {
          Log.d(TAG, "page started url=$url")
          // A new page load clears any earlier error and shows the page and the spinner again.
          progressBar?.visibility = View.VISIBLE
          errorView?.visibility = View.GONE
          webView?.visibility = View.VISIBLE
          super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
          Log.d(TAG, "page finished url=$url")
          progressBar?.visibility = View.GONE
          super.onPageFinished(view, url)
        }

        override fun onReceivedError(
          view: WebView?,
          request: WebResourceRequest?,
          error: WebResourceError?,
        ) {
          // Only main-frame failures replace the page with the error text, so a failed image or
          // script leaves the page visible.
          if (request?.isForMainFrame == true) {
            Log.w(
              TAG,
              "page error code=${error?.errorCode} desc=${error?.description} url=${request.url}",
            )
            showError("页面加载失败\n网络连接似乎中断了，请检查网络后重试。")
          }
          super.onReceivedError(view, request, error)
        }

        override fun onReceivedHttpError(
          view: WebView?,
          request: WebResourceRequest?,
          errorResponse: WebResourceResponse?,
        ) {
          if (request?.isForMainFrame == true) {
            Log.w(
              TAG,
              "page http error code=${errorResponse?.statusCode} reason=${errorResponse?.reasonPhrase} url=${request.url}",
            )
            // If there is no response object, fallback text takes the place of the status code in
            // the message.
            showError("页面加载失败\n服务器返回 ${errorResponse?.statusCode ?: "异常"}，请稍后重试。")
          }
          super.onReceivedHttpError(view, request, errorResponse)
        }
      }
    }
    webView = web
    content.addView(web)

    val bar = ProgressBar(this).apply {
      layoutParams =
        FrameLayout.LayoutParams(
          dp(36),
          dp(36),
          Gravity.CENTER,
        )
      indeterminateTintList = ColorStateList.valueOf(COLOR_PRIMARY)
      visibility = if (currentUrl.isBlank()) View.GONE else View.VISIBLE
    }
    progressBar = bar
    content.addView(bar)

    val error =
      TextView(this).apply {
      layoutParams =
        FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT,
        )
      gravity = Gravity.CENTER
      textSize = 15f
      setLineSpacing(dp(4).toFloat(), 1f)
      setTextColor(COLOR_TEXT_SECONDARY)
      setBackgroundColor(COLOR_BACKGROUND)
      visibility = View.GONE
      // Tapping anywhere on the error text retries the load.
      setOnClickListener { reload() }
      }
    errorView = error
    content.addView(error)

    root.addView(content)
    return root
  }

  private fun createHeaderView(): View {
    // The header extends under the status bar, and the top padding pushes the 52 dp row down below
    // it. With density 3 and a 72 px status bar, the height is 72 + 156 = 228 px.
    val statusHeight = getStatusBarHeight()
    val headerHeight = dp(52)
    return FrameLayout(this).apply {
      setBackgroundColor(COLOR_SURFACE)
      layoutParams =
        LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          statusHeight + headerHeight,
        )
      setPadding(0, statusHeight, 0, 0)

      val backButton = TextView(context).apply {
        text = "‹"
        textSize = 34f
        gravity = Gravity.CENTER
        setTextColor(COLOR_TEXT_PRIMARY)
        includeFontPadding = false
        setOnClickListener { finish() }
      }
      addView(
        backButton,
        FrameLayout.LayoutParams(
          dp(52),
          headerHeight,
          Gravity.BOTTOM or Gravity.START,
        ),
      )

      val title = TextView(context).apply {
        text = currentTitle
        textSize = 18f
        typeface = Typeface.DEFAULT_BOLD
        gravity = Gravity.CENTER
        maxLines = 1
        setTextColor(COLOR_TEXT_PRIMARY)
      }
      titleView = title
      addView(
        title,
        FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          headerHeight,
          Gravity.BOTTOM,
        ).apply {
          // Side margins of 64 dp keep the centered title clear of the 52 dp buttons on both
          // edges.
          leftMargin = dp(64)
          rightMargin = dp(64)
        },
      )

      val reloadButton = TextView(context).apply {
        text = "↻"
        textSize = 20f
        gravity = Gravity.CENTER
        setTextColor(COLOR_TEXT_SECONDARY)
        includeFontPadding = false
        setOnClickListener { reload() }
        // The listener dims the button while it is pressed and returns false, so the click
        // listener still receives the touch.
        setOnTouchListener { view, event ->
          view.alpha = if (event.action == MotionEvent.ACTION_DOWN) 0.55f else 1f
          false
        }
      }
      addView(
        reloadButton,
        FrameLayout.LayoutParams(
          dp(52),
          headerHeight,
          Gravity.BOTTOM or Gravity.END,
        ),
      )

      // A 1 px line at the bottom separates the header from the content.
      val divider = View(context).apply {
        setBackgroundColor(COLOR_DIVIDER)
      }
      addView(
        divider,
        FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          1,
          Gravity.BOTTOM,
        ),
      )
    }
  }

  private fun reload() {
    // This uses the same guard as onCreate, so a reload after an empty new Intent shows the error
    // instead of loading nothing.
    if (currentUrl.isBlank() && currentHtml.isBlank()) {
      showError("协议地址为空")
      return
    }
    // The error is hidden and the page and spinner are shown before loading, so progress is
    // visible right away.
    errorView?.visibility = View.GONE
    webView?.visibility = View.VISIBLE
    progressBar?.visibility = View.VISIBLE
    loadCurrentProtocol()
  }

  private fun loadCurrentProtocol() {
    // Inline HTML takes priority over the URL. When both are set, the URL serves only as the base
    // for resolving relative links and is not fetched itself. A blank URL becomes a null base.
    val html = currentHtml.trim()
    if (html.isNotBlank()) {
      val baseUrl = currentUrl.ifBlank { null }
      Log.d(TAG, "load html title=$currentTitle baseUrl=$baseUrl length=${html.length}")
      webView?.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null)
      return
    }
    Log.d(TAG, "load url title=$currentTitle url=$currentUrl")
    // This is reached only with a non-blank URL, because every caller first rejects the case where
    // both the URL and the HTML are blank.
    webView?.loadUrl(currentUrl)
  }

  private fun showError(message: String) {
    // The spinner and the page are hidden, so only the message fills the content area.
    progressBar?.visibility = View.GONE
    webView?.visibility = View.GONE
    errorView?.let {
      it.text = message
      it.visibility = View.VISIBLE
    }
  }

  /**
   * Converts dp to pixels by screen density and truncates the result. At density 2.75, dp(36) is
   * 99 px.
   */
  private fun dp(value: Int): Int =
    (value * resources.displayMetrics.density).toInt()

  private fun getStatusBarHeight(): Int {
    // Reads the platform's status bar height dimension. If it is not found, the header gets no
    // extra top space.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
  }

  private fun normalizeTitle(value: String): String {
    // Strips the 《 and 》 marks and surrounding spaces. A title made only of these falls back to
    // the default.
    val cleaned = value.replace("《", "").replace("》", "").trim()
    return cleaned.ifBlank { "协议详情" }
  }

  companion object {
    /**
     * These are the Intent extra keys that resolveIntent reads. Callers that launch this activity
     * set them.
     */
    const val EXTRA_TITLE = "title"
    const val EXTRA_URL = "url"
    const val EXTRA_HTML = "html"

    private const val TAG = "YKProtocolWebView"
    private val COLOR_PRIMARY = Color.parseColor("#567B74")
    private val COLOR_BACKGROUND = Color.parseColor("#EFF1ED")
    private const val COLOR_SURFACE = Color.WHITE
    private val COLOR_DIVIDER = Color.parseColor("#E8EBE3")
    private val COLOR_TEXT_PRIMARY = Color.parseColor("#2D3E36")
    private val COLOR_TEXT_SECONDARY = Color.parseColor("#6B776F")
  }
}
