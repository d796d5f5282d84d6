/*
 * Shows a "more games" HTML page in a WebView, fetched from a server URL built from screen,
 * install and launch data, with a copy kept in the app's cache directory as a fallback. onCreate
 * captures the display metrics, and onViewCreated locks landscape, configures the WebView, wires
 * the buttons and starts the load coroutine. The load reads the start count and the stored
 * updated_at value from GameActivity's shared preferences, then fetches the page on the IO
 * dispatcher. It compares the page's updated_at meta tag with the stored value to decide whether
 * to rewrite the cache and preference, then shows finalPage on the main thread. The metrics must
 * be set before generateUrl or isTablet run, since both dereference them with !!.
 */
package com.quanevo.bfg.placeholder.UI

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.cc5.R
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

class MoreGamesFragment : Fragment(R.layout.more_games_fragment) {

    val TAG = "MoreGames"
    /**
     * Both the stored preference value and the page's meta tag must match this pattern exactly,
     * with two digits each for month, day, hour, minute and second, or LocalDateTime.parse throws.
     */
    private val dateTimeFormat =
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    /**
     * Stays null if onCreate's lookup fails, and generateUrl and isTablet would then throw on !!.
     */
    private var metrics: DisplayMetrics? = null

    lateinit var webViewPage: WebView
    /**
     * Holds the HTML chosen by the last load, or null when neither the network nor the cache
     * yielded content.
     */
    var finalPage: String? = null
    /**
     * Gets the local directory for storing downloaded files.
     * This directory is also used to check if the content exists locally.
     */
    private fun getLocalWwwDir(): String {
        // mkdirs runs on every call because the system may clear the cache directory, and
        // writeText needs the parent to exist.
        val wwwDir = File(requireActivity().cacheDir, "www")
        wwwDir.mkdirs() // Ensure the directory exists
        return wwwDir.toString()
    }

    /**
     * Inner class for handling network operations in a structured way.
     */
    inner class NetworkManager {
        /**
         * Returns the whole body with '\n' after every line, including the last. Any exception,
         * including the IOException HttpURLConnection raises on error status codes, is logged and
         * turned into null.
         */
        suspend fun getRequest(urlString: String): String? = withContext(Dispatchers.IO) {
            val response = StringBuilder()
            try {
                val url = URL(urlString)
                val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                connection.requestMethod = "GET"
                BufferedReader(InputStreamReader(connection.inputStream)).use { reader ->
                    var inputLine: String?
                    while (reader.readLine().also { inputLine = it } != null) {
                        response.append(inputLine).append('\n')
                    }
                }
                response.toString()
            } catch (e: Exception) {
                Log.e(TAG, "Network request failed", e)
                null
            }
        }
    }

    /**
     * Attempts to load the more games page from a remote source, falling back to the local cache.
     * Performs necessary checks to ensure the latest data is loaded.
     */
    private suspend fun loadPageFromCacheOrNetwork() {
        val pageFileName = "moregames.html"
        val pageSourcePath = getLocalWwwDir()
        val cachedPagePath = "$pageSourcePath/$pageFileName"
        val updatedAt = GameActivity.m_SharedPreferences.getString(GameActivity.m_MoreGamesUpdated_at,"")
        val nStartCount = GameActivity.m_SharedPreferences.getInt(GameActivity.m_StartCountID,0)
        // A missing start count defaults to 0, so before any counted start this only flags the
        // page as shown and returns, and nothing is fetched or loaded into the WebView.
        if(nStartCount < 1) {
            // never run a game
            GameActivity.m_bIsMoregamesShown = true
            return
        }
        val cachedPage = File(cachedPagePath)

        // Throws a NullPointerException here if onCreate could not read the display metrics.
        val pageUrl = generateUrl(
            updatedAt ?: "",
            metrics!!.widthPixels,
            metrics!!.heightPixels,
            nStartCount)
        val networkPageContent = try {
            getPageContentFromNetwork(pageUrl)
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching page from network: ${e.message}")
            null
        }

        if (networkPageContent != null) {
            val doc: Document = Jsoup.parse(networkPageContent)
            // Extract content where 'updated_at' meta tag is found
            val element: Element? = doc.select("meta[name='updated_at']").first()
            val newUpdatedAt = element?.attr("content")

            // Check if the fetched content is newer than the cached page, if there is one
            val isNewer = if (newUpdatedAt != null && !updatedAt.isNullOrEmpty() && cachedPage.exists()) {
                val existingDate = LocalDateTime.parse(updatedAt, dateTimeFormat)
                val newDate = LocalDateTime.parse(newUpdatedAt, dateTimeFormat)
                existingDate.isBefore(newDate)
            } else {
                true  // Assume newer if either is missing
            }

            // When the page is not newer, the cache file and preference stay as they are, but the
            // fetched page is still shown below.
            if (isNewer) {
                cachedPage.writeText(networkPageContent, Charsets.UTF_8)  // Save new content
                if (newUpdatedAt != null) {
                    GameActivity.m_SharedPreferences.edit().putString(GameActivity.m_MoreGamesUpdated_at,newUpdatedAt).apply()
                }
            }
            finalPage =  networkPageContent
        } else if (cachedPage.exists()) {
            // With no network content, the cached copy is shown, and a read failure leaves
            // finalPage null so the WebView is not touched.
            finalPage = try {
                cachedPage.readText(Charsets.UTF_8)
            } catch (e: FileNotFoundException) {
                Log.e(TAG, "Cached file not found, although file exists check passed: ${e.message}")
                null
            }
        } else {
            Log.e(TAG, "No response and no cache available.")
            finalPage = null
        }

        withContext(Dispatchers.Main) {
            // Ensure the UI is updated on the main thread
            finalPage?.let {
                // The resource URL serves as the base URL, so relative links and assets in the
                // HTML resolve against the server rather than the local file.
                webViewPage.loadDataWithBaseURL(resources.getString(R.string.moregames_url), it, "text/html", "UTF-8", null)
            }
        }
    }

    private suspend fun getPageContentFromNetwork(url: String): String? {
        val networkManager = NetworkManager()
        return networkManager.getRequest(url)
    }

    /**
     * Metrics are read here, before onViewCreated requests landscape, so they reflect whatever
     * orientation the display has at this point.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            val wm = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            metrics = DisplayMetrics().also { wm.defaultDisplay.getMetrics(it) }
        } catch (e: Exception) {
            Log.e(TAG, "Error in onCreate", e)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        webViewPage = view.findViewById(R.id.web_more)
        webViewPage.setBackgroundColor(Color.parseColor("#100F4D"))
        // Settings must be applied before the coroutine below loads content, so scripts and DOM
        // storage work on the first load.
        configureWebView(webViewPage)
        addButtons(view)
        // Launched once webViewPage is set: the load shows its page there, however soon it ends.
        lifecycleScope.launch {
            loadPageFromCacheOrNetwork()
        }
    }

    private fun configureWebView(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            allowFileAccess = false
            allowContentAccess = false
            // Cached resources are used whenever present, even if stale, and the network is used
            // only when nothing is cached.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
        webView.isVerticalScrollBarEnabled=false

        // An empty WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        webView.webViewClient = object : WebViewClient() {}    }

    private fun generateUrl(cachedUpdated: String,nScreenWidth: Int, nScreenHeight: Int, nLaunchCount : Int): String {
        val installedGames = getInstalledGames()
        val gameName = "com.quanevo.mr3"
        // Send an empty 'updated_at' unless a value is known and the cached page exists
        val lastUpdated = if (cachedUpdated.isEmpty() || !File(getLocalWwwDir() + "/moregames.html").exists()) {
            ""
        } else {
            cachedUpdated
        }

        // Determine payment model
        val strPaymentModel = if ("GOOGLE_FREEMIUM".contains("FREE2PLAY")) {
            "free2play"
        } else {
            "freemium"
        }
        val strPlatform = "android"

        val installedGamesStr = installedGames.joinToString(",")

        // Every value is sent as a string, so a 1920x1080 screen becomes "screen_width":"1920" and
        // "screen_height":"1080".
        val json = JSONObject(mapOf(
            Pair("updated_at",lastUpdated),
            Pair("app_id",gameName),
            Pair("screen_width",nScreenWidth.toString()),
            Pair("screen_height",nScreenHeight.toString()),
            Pair("payment_model",strPaymentModel),
            Pair("platform",strPlatform),
            Pair("installed_games",installedGamesStr),
            Pair("launch_count",nLaunchCount.toString()),
            Pair("device",if(isTablet()) "tablet" else "mobile")
        )).toString()
        // The JSON text is appended as-is after "?json=" on the resource URL.
        return resources.getString(R.string.moregames_url)+"?json="+json
    }

    private fun addButtons(view: View) {
        val toGame = view.findViewById<ImageView>(R.id.to_game)
        toGame?.setOnClickListener {
            proceedToGame()
        }
        // The button is optional. When present, it is hidden, and its handler wipes the whole
        // cache directory and then ends the process.
        val clearCache = view.findViewById<Button>(R.id.debugClearCache) ?: return
        clearCache.visibility=View.GONE
        clearCache.setOnClickListener {
            deleteCache(requireContext())
            System.exit(0)
        }
    }

    private fun proceedToGame(){
        // Returns control to GameActivity, which decides what runs after this screen.
        GameActivity.getGameActivity().runGameAfterMoreGamesIsShown()
    }

    private fun getInstalledGames(): List<String> {
        // Each match is reported by package name only, comma-joined later in generateUrl.
        val pm = requireActivity().packageManager
        // Any installed package whose name contains "com.quanevo" is reported, including this
        // app.
        return pm.getInstalledApplications(PackageManager.GET_META_DATA)
            .filter { "com.quanevo" in it.packageName }
            .map { it.packageName }
    }

    companion object {
        /**
         * Failures are only logged, so a partly deleted cache is possible.
         */
        fun deleteCache(context: Context) {
            try {
                deleteDir(context.cacheDir)
            } catch (e: Exception) {
                Log.e("Cache", "Failed to delete cache", e)
            }
        }

        private fun deleteDir(dir: File?): Boolean {
            return when {
                dir == null -> false
                // Elvis binds tighter than &&, so an unreadable listing counts as success.
                // Children are deleted depth-first, and all() stops at the first failure, so the
                // directory itself is deleted only if every child was.
                dir.isDirectory -> dir.list()?.all { deleteDir(File(dir, it)) } ?: true && dir.delete()
                else -> dir.delete()
            }
        }
    }
    private fun isTablet(): Boolean {
        // Width over height below 1.34 counts as tablet. For example, 2048x1536 gives 1.333 and
        // counts as tablet, while 1920x1080 gives 1.78 and counts as mobile. Portrait metrics,
        // with a ratio under 1, also count as tablet.
        val wi = metrics!!.widthPixels.toFloat()
        val hi = metrics!!.heightPixels.toFloat()

        val ratio = wi / hi

        return ratio < 1.34F

    }

}
