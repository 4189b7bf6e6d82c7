package app.authcode

import android.content.Context
import android.content.res.Resources
import android.text.SpannableStringBuilder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.events.EventBus2
import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import j.a.c.m
import j.a.d.u
import java.io.Serializable
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import k.a.a.j.e.e.i_2
import k.a.a.j.e.e.k_2
import k.a.a.j.e.e.l
import k.a.a.j.e.e.n
import k.a.a.k.j_2
import org.json.JSONObject

/**
 * Ordering uses sortOrder only, so two items with the same sortOrder compare as 0 even when they
 * are not equal.
 */
class HelpItem(val eventBus : EventBus2, val id: String, val sortOrder : Int, inputTitle : String, contentString : String) : Comparable<HelpItem>, Serializable {

    companion object Parser {
        /**
         * The result follows the JSONObject's key iteration order, not sortOrder. Missing fields
         * default to 0 or "". An entry that is not an object makes getJSONObject throw
         * JSONException.
         */
        fun parse(jsonObject: JSONObject, eventBus : EventBus2) : List<HelpItem> {
            val result : MutableList<HelpItem> = ArrayList(jsonObject.length())

            jsonObject.keys().forEach { entryKey ->
                val helpItem = jsonObject.getJSONObject(entryKey)
                val sortOrder = helpItem.optInt("sortOrder", 0)
                val title = helpItem.optString("title", "")
                val content = helpItem.optString("content", "")

                result.add(HelpItem(eventBus, entryKey, sortOrder, title, content))
            }

            return result
        }
    }

    val title : String = inputTitle

    val searchTexts = LinkedList<String>()

    var content : CharSequence = ""

    private val expandedState = MutableLiveData<Boolean>()
    val expandedObservable = expandedState as LiveData<Boolean>

    private val titleState = MutableLiveData<String>()
    val titleObservable = titleState as LiveData<String>

    init {
        // Lowercased with a fixed locale so search matching does not change with the device
        // locale.
        searchTexts.add(title.toLowerCase(Locale.ENGLISH))
        searchTexts.add(contentString.toLowerCase(Locale.ENGLISH))

        val context : Context = MyGovAuthenticatorApplication.context

        // Theme with a value of 4dp converted to pixels
        val themeBuilder = j_2.a(context)
        val resources : Resources = context.resources
        // Converts 4dp to pixels against the 160 dpi baseline, so 480 dpi gives 480 / 160 * 4 =
        // 12.
        themeBuilder.g = Math.round(resources.displayMetrics.densityDpi.toFloat() / 160 * 4)
        val theme = j_2(themeBuilder)

        // Configuration, with defaults for every part that is not set
        val configBuilder = k.a.a.d_2.b_2(context)
        configBuilder.b = theme
        if (configBuilder.b == null) {
            val defaultThemeBuilder = j_2.a(configBuilder.a)
            configBuilder.b = j_2(defaultThemeBuilder)
        }
        if (configBuilder.c == null) {
            configBuilder.c = k.a.a.a()
        }
        if (configBuilder.d == null) {
            configBuilder.d = k.a.a.g_2()
        }
        if (configBuilder.e == null) {
            configBuilder.e = k.a.a.b_2()
        }
        if (configBuilder.f == null) {
            configBuilder.f = k.a.a.h_2()
        }
        if (configBuilder.g == null) {
            configBuilder.g = k.a.a.j.c_2()
        }
        if (configBuilder.h == null) {
            configBuilder.h = k.a.a.f_2()
        }
        if (configBuilder.j == null) {
            // Any Throwable while building this part falls back to the alternative below.
            try {
                val source = k.a.a.i.b.a()
                configBuilder.j = k.a.a.i.b.c_2(source, k.a.a.i.b.d_2.a())
            } catch (e: Throwable) {
                configBuilder.j = k.a.a.i.a.c_2()
            }
        }
        if (configBuilder.k == null) {
            // Handlers for HTML tags in the content
            val emphasisHandler = k.a.a.j.e.e.b_2()
            val strongHandler = k.a.a.j.e.e.j_2()
            val strikeHandler = i_2()
            val underlineHandler = n()
            val listHandler = k.a.a.j.e.e.g_2()
            val tagHandlers = HashMap<String, Any>(2)
            // Keys are lowercase, and several tags share one handler, such as i, em, cite and dfn.
            tagHandlers.put("i".toLowerCase(Locale.US), emphasisHandler)
            tagHandlers.put("em".toLowerCase(Locale.US), emphasisHandler)
            tagHandlers.put("cite".toLowerCase(Locale.US), emphasisHandler)
            tagHandlers.put("dfn".toLowerCase(Locale.US), emphasisHandler)
            tagHandlers.put("b".toLowerCase(Locale.US), strongHandler)
            tagHandlers.put("strong".toLowerCase(Locale.US), strongHandler)
            val superscriptHandler = l()
            tagHandlers.put("sup".toLowerCase(Locale.US), superscriptHandler)
            val subscriptHandler = k_2()
            tagHandlers.put("sub".toLowerCase(Locale.US), subscriptHandler)
            tagHandlers.put("u".toLowerCase(Locale.US), underlineHandler)
            tagHandlers.put("ins".toLowerCase(Locale.US), underlineHandler)
            tagHandlers.put("del".toLowerCase(Locale.US), strikeHandler)
            tagHandlers.put("s".toLowerCase(Locale.US), strikeHandler)
            tagHandlers.put("strike".toLowerCase(Locale.US), strikeHandler)
            val linkHandler = k.a.a.j.e.e.f_2()
            tagHandlers.put("a".toLowerCase(Locale.US), linkHandler)
            tagHandlers.put("ul".toLowerCase(Locale.US), listHandler)
            tagHandlers.put("ol".toLowerCase(Locale.US), listHandler)
            val imageHandler = k.a.a.j.e.e.d_2(k.a.a.j.e.e.e_2(k.a.a.j.e.a.b_2()))
            tagHandlers.put("img".toLowerCase(Locale.US), imageHandler)
            val blockquoteHandler = k.a.a.j.e.e.a()
            tagHandlers.put("blockquote".toLowerCase(Locale.US), blockquoteHandler)
            val heading1Handler = k.a.a.j.e.e.c_2(1)
            tagHandlers.put("h1".toLowerCase(Locale.US), heading1Handler)
            val heading2Handler = k.a.a.j.e.e.c_2(2)
            tagHandlers.put("h2".toLowerCase(Locale.US), heading2Handler)
            val heading3Handler = k.a.a.j.e.e.c_2(3)
            tagHandlers.put("h3".toLowerCase(Locale.US), heading3Handler)
            val heading4Handler = k.a.a.j.e.e.c_2(4)
            tagHandlers.put("h4".toLowerCase(Locale.US), heading4Handler)
            val heading5Handler = k.a.a.j.e.e.c_2(5)
            tagHandlers.put("h5".toLowerCase(Locale.US), heading5Handler)
            val heading6Handler = k.a.a.j.e.e.c_2(6)
            tagHandlers.put("h6".toLowerCase(Locale.US), heading6Handler)
            configBuilder.k = k.a.a.j.e.d_2(Collections.unmodifiableMap(tagHandlers))
        }
        val config = k.a.a.d_2(configBuilder, null)

        // Markdown parser with its extensions
        val parserBuilder = j.a.e.b_2.b_3()
        val extensions = arrayOf<j.a.a>(j.a.b.a.a.b_2(), j.a.b.a.b.f_2(), k.a.a.l.c_2())
        // Only extensions of this type configure the parser builder; the others are skipped.
        for (extension in Arrays.asList(*extensions)) {
            if (extension is j.a.e.b_2.c_2) {
                extension.a(parserBuilder)
            }
        }
        val parser = j.a.e.b_2(parserBuilder, null)
        val inlineParser = m(parser.b)
        val documentParser = j.a.c.h_2(parser.a, inlineParser)

        // Feed the document parser line by line; "\r\n" counts as one line break
        var lineStart = 0
        // Each pass finds the next '\n' or '\r' from lineStart, and -1 marks that no breaks
        // remain.
        while (true) {
            val length = contentString.length
            var lineEnd = lineStart
            while (true) {
                if (lineEnd >= length) {
                    lineEnd = -1
                    break
                }
                val charAt = contentString[lineEnd]
                if (charAt == '\n' || charAt == '\r') {
                    break
                }
                lineEnd++
            }
            if (lineEnd == -1) {
                break
            }
            documentParser.a(contentString.substring(lineStart, lineEnd))
            lineStart = lineEnd + 1
            // A "\r\n" pair is skipped as one break. A lone '\r' or '\n' each ends a line, so
            // "\n\r" gives two breaks.
            if (lineStart < contentString.length && contentString[lineEnd] == '\r' && contentString[lineStart] == '\n') {
                lineStart = lineEnd + 2
            }
        }
        // Feeds the text after the last break. Empty content feeds nothing, and content ending
        // with a break adds no empty trailing line. For example, "a\r\nb" yields "a" then "b".
        if (contentString.length > 0 && (lineStart == 0 || lineStart < contentString.length)) {
            documentParser.a(contentString.substring(lineStart))
        }
        // Runs once, after every line has been fed.
        documentParser.a(documentParser.l)
        for (blockParser in documentParser.m_2) {
            blockParser.a(documentParser.j_3)
        }
        var document : u = documentParser.k.a
        // Each processor receives the previous processor's output, so their order matters.
        for (processor in parser.c) {
            document = processor.a(document)
        }

        // Render the parsed document into spans
        val spanBuilder = k.a.a.c_2()
        document.a(k.a.a.j.d_2(config, spanBuilder))
        // The text is built first, and the spans are attached afterwards with their start, end and
        // flags.
        val builder : SpannableStringBuilder = k.a.a.c_2.b_2(spanBuilder.a)
        for (span in spanBuilder.b) {
            builder.setSpan(span.a, span.b, span.c, span.d)
        }

        content = builder

        // postValue lets this constructor run off the main thread, and observers get the title
        // later on the main thread.
        titleState.postValue(title)
    }

    override fun compareTo(other: HelpItem): Int {
        return sortOrder.compareTo(other.sortOrder)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HelpItem

        if (id != other.id) return false
        if (sortOrder != other.sortOrder) return false
        if (title != other.title) return false
        if (content != other.content) return false
        if (searchTexts != other.searchTexts) return false
        if (expandedObservable != other.expandedObservable) return false

        return true
    }

    /**
     * Equal items always share an id, so hashing on id alone stays consistent with equals.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return title
    }
}
