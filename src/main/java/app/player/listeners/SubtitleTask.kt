/*
 * Runs one of two jobs, chosen by which constructor built it: a fetch that queries a subtitle
 * search service for the host's current title, and a populate that lists the results as rows in a
 * container. The fetch reads title, year, tmdbId, season and episode from host and parses the JSON
 * array reply into SubtitleResult objects. It then posts a new populate-mode task that carries
 * that list. Dialog, prefs, resume and syncOffset pass unchanged from the fetch task to the
 * populate task, and from there to each row's click listener along with that row's result.
 */
package app.player.listeners

import android.app.AlertDialog
import android.content.SharedPreferences
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray

/**
 * Background task for subtitle fetch.
 *
 * Mode "fetch": Fetches subtitles from API
 * Mode "populate": Populates UI with fetched subtitles
 */
class SubtitleTask : Runnable {

    /**
     * 0 selects fetch and 1 selects populate. The type of data follows the mode: ValueHolder for fetch
     * and ArrayList<SubtitleResult> for populate. The casts in run rely on each constructor
     * setting both together.
     */
    val mode: Int
    /**
     * Not read by this class itself; it is handed on to the populate task and then to each row's
     * click listener.
     */
    val syncOffset: runtime.CounterHolder
    val data: Serializable
    val dialog: AlertDialog
    val prefs: SharedPreferences
    val container: LinearLayout
    val host: PlayerHost
    /**
     * Passed through untouched in the same way as syncOffset, ending up in every row's click
     * listener.
     */
    val resume: Boolean

    // Constructor for fetch mode
    constructor(
        syncOffset: runtime.CounterHolder,
        data: runtime.ValueHolder<*>,
        dialog: AlertDialog,
        prefs: SharedPreferences,
        container: LinearLayout,
        host: PlayerHost,
        resume: Boolean
    ) {
        // Fetch mode requires data to be a ValueHolder whose value is the language code to
        // request.
        this.mode = 0
        this.host = host
        this.container = container
        this.dialog = dialog
        this.prefs = prefs
        this.resume = resume
        this.syncOffset = syncOffset
        this.data = data
    }

    // Constructor for populate mode
    constructor(
        container: LinearLayout,
        data: ArrayList<SubtitleResult>,
        host: PlayerHost,
        dialog: AlertDialog,
        prefs: SharedPreferences,
        resume: Boolean,
        syncOffset: runtime.CounterHolder
    ) {
        // Populate mode is built here by the fetch branch, but any caller that already has a
        // result list can also build it.
        this.mode = 1
        this.container = container
        this.data = data
        this.host = host
        this.dialog = dialog
        this.prefs = prefs
        this.resume = resume
        this.syncOffset = syncOffset
    }

    /**
     * Fetch does blocking network I/O and touches no views. It then posts a populate task through
     * host.handler, so all view changes run on that handler's thread.
     */
    override fun run() {
        when (mode) {
            0 -> { // Fetch mode
                val host = this.host
                // A cast to the raw holder type; the String cast of its value happens later,
                // inside the try.
                val language = data as runtime.ValueHolder<*>
                
                // Stays empty if the request fails before parsing or returns a status other than
                // 200, so populate then shows the empty message.
                val results = ArrayList<SubtitleResult>()
                var conn: HttpURLConnection? = null
                try {
                    val params = StringBuilder()
                    // The query starts with the title, which is always sent; every later parameter
                    // is appended with a leading ampersand.
                    params.append(SubtitleDownloadTask.serviceUrl()).append("/subtitles/search?title=")
                    params.append(URLEncoder.encode(host.title, "UTF-8"))
                    // Year and tmdbId are each left out of the query when they are null or blank,
                    // so an empty string adds no parameter.
                    if (!host.year.isNullOrBlank()) {
                        params.append("&year=").append(URLEncoder.encode(host.year, "UTF-8"))
                    }
                    if (!host.tmdbId.isNullOrBlank()) {
                        params.append("&tmdb_id=").append(URLEncoder.encode(host.tmdbId, "UTF-8"))
                    }
                    val season = host.season
                    if (season != null) {
                        // Season and episode are appended as plain integers without URL encoding,
                        // and only when they are non-null.
                        params.append("&season=").append(season.toInt())
                    }
                    val episode = host.episode
                    if (episode != null) {
                        params.append("&episode=").append(episode.toInt())
                    }
                    // The cast of language.value sits inside the try, so a non-String value ends the
                    // fetch with an empty result rather than crashing the task.
                    params.append("&lang=").append(URLEncoder.encode(language.value as String, "UTF-8"))

                    conn = URL(params.toString()).openConnection() as HttpURLConnection
                    // Connecting may take up to 15 seconds and each read up to 30 seconds before
                    // an exception ends the fetch.
                    conn.connectTimeout = 15000
                    conn.readTimeout = 30000
                    conn.requestMethod = "GET"

                    // Any status other than 200 throws nothing, skips parsing, and still reaches
                    // the post below with an empty list.
                    if (conn.responseCode == 200) {
                        val response = conn.inputStream.bufferedReader().readText()
                        val jsonArray = JSONArray(response)

                        // file_id is required, so getInt throws on an item that lacks it. The
                        // other fields fall back to defaults: the requested language, an empty
                        // release, a count of 0, and the provider name shown.
                        for (i in 0 until jsonArray.length()) {
                            val item = jsonArray.getJSONObject(i)
                            results.add(SubtitleResult(
                                item.getInt("file_id"),
                                item.optString("language", language.value as String),
                                item.optString("release", ""),
                                item.optInt("download_count", 0),
                                item.optString("provider", "OpenSubtitles")
                            ))
                        }
                    }
                } catch (e: Exception) {
                    // On failure the results gathered so far are shown
                } finally {
                    // Runs whether the request succeeded or threw; conn is null only when the
                    // failure came before openConnection returned.
                    conn?.disconnect()
                }

                // Switch to populate mode via the host's handler
                host.handler.post(
                    SubtitleTask(
                        container,
                        results,
                        host,
                        dialog,
                        prefs,
                        resume,
                        syncOffset
                    )
                )
            }
            else -> { // Populate mode (mode == 1)
                // The cast is unchecked; it holds because the populate constructor accepts only an
                // ArrayList of SubtitleResult.
                val subs = data as ArrayList<SubtitleResult>
                val host = this.host
                val context = host.context
                val container = this.container

                // Clears whatever the container held before, so each populate run replaces the
                // list rather than adding to it.
                container.removeAllViews()

                if (subs.isEmpty()) {
                    val noResults = TextView(context).apply {
                        text = "No subtitles found"
                        setTextColor(Color.parseColor("#95A5A6"))
                        textSize = 12f
                        gravity = Gravity.CENTER
                        setPadding(0, 32, 0, 32)
                    }
                    container.addView(noResults)
                } else {
                    subs.forEach { sub ->
                        val downloadCount = sub.downloadCount
                        val provider = sub.provider
                        // For example, a count of 1200 gives "1200 ↓", while a count of 0 or less
                        // adds nothing.
                        val downloads = if (downloadCount > 0) {
                            "$downloadCount ↓"
                        } else ""

                        val option = TextView(context)
                        // The match ignores case, so "SUBS.RO" also gets the gold colour; every
                        // other provider name gets blue.
                        val providerColor = if (provider.equals("subs.ro", ignoreCase = true)) Color.parseColor("#FFD700")
                        else Color.parseColor("#64B5F6")
                        // Language "en", release "Movie.2020" and count 0 give "[EN] Movie.2020".
                        val mainText = "[${sub.language.uppercase()}] ${sub.release}${downloads}"
                        val providerText = "  •  $provider"
                        
                        val aligned = runtime.LabelFormat.concat(mainText, providerText)
                        val spannable = android.text.SpannableString(aligned)
                        
                        // Both span ranges come from the lengths of the two parts. The first
                        // mainText.length characters of aligned get the light colour, and the next
                        // providerText.length characters get providerColor.
                        spannable.setSpan(android.text.style.ForegroundColorSpan(Color.parseColor("#E8EEF5")), 0, mainText.length, 0)
                        spannable.setSpan(android.text.style.ForegroundColorSpan(providerColor), mainText.length, mainText.length + providerText.length, 0)
                        
                        option.text = spannable
                        option.textSize = 13f
                        option.setPadding(20, 20, 20, 20)
                        option.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        // Being focusable in touch mode as well lets a remote or D-pad land on
                        // each row, where the focus listener can restyle it.
                        option.isFocusable = true
                        option.isFocusableInTouchMode = true
                        option.setBackgroundColor(Color.parseColor("#1F2731"))
                        option.onFocusChangeListener = FocusHighlightListener(3)

                        // Copied into locals so the listener is built from this task's values;
                        // only sub differs from one row to the next.
                        val dialog = this.dialog
                        val prefs = this.prefs
                        val resume = this.resume
                        val syncOffset = this.syncOffset
                        
                        // Each row's listener gets its own SubtitleResult, so tapping a row acts
                        // on that row's entry.
                        option.setOnClickListener(
                            EmbeddedSubtitleDownloadClickListener(
                                dialog,
                                prefs,
                                sub,
                                host,
                                resume,
                                syncOffset
                            )
                        )
                        container.addView(option)
                        // Focus is requested for at most the one row matching subs.firstOrNull(), and
                        // only on a television. It is posted so it runs after the row has been
                        // added.
                        if (sub == subs.firstOrNull() && PlayerFactory.isTvDevice(context)) {
                            option.post(FocusRequester(option, 0))
                        }

                        // A separator 1 pixel tall follows every row, including the last one.
                        val separator = View(context).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, 1
                            )
                            setBackgroundColor(Color.parseColor("#556270"))
                        }
                        container.addView(separator)
                    }
                }
            }
        }
    }
}
