/*
 * Robolectric tests run the real activity against a MockWebServer, queueing its replies in the
 * order the app requests them. Each test reads the Compose semantics tree directly, finds nodes by
 * their visible text and invokes their click or set-text actions. The tests then check what
 * appears, and one also checks the exact request path.
 */
package com.example.recept

import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions.OnClick
import androidx.compose.ui.semantics.SemanticsActions.SetText
import androidx.compose.ui.semantics.SemanticsOwner
import androidx.compose.ui.semantics.SemanticsProperties.EditableText
import androidx.compose.ui.semantics.SemanticsProperties.Text
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = MockWebServer()
    private val list = MockResponse().setBody("""[{"someId": 1, "title": "Pannkakor"}, {"someId": 2, "title": "Köttbullar"}]""")

    /**
     * Replies must be queued and baseUrl set before setup() composes the activity, because the
     * list request fires on first composition.
     */
    private fun start(vararg answers: MockResponse): SemanticsOwner {
        answers.forEach(server::enqueue)
        server.start()
        Api.baseUrl = "http://127.0.0.1:${server.port}/"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Walks from the content view to the ComposeView, then to its root view, which exposes the
        // semantics owner.
        return ((activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as ViewRootForTest).semanticsOwner
    }

    /**
     * Polls up to 500 times, each time advancing the main looper 20 ms and sleeping 10 ms so
     * OkHttp's threads can answer. It matches a substring of a node's text or editable text, and
     * throws AssertionError if no match is found.
     */
    private fun SemanticsOwner.node(text: String) = (1..500).firstNotNullOfOrNull {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
        getAllSemanticsNodes(true).firstOrNull { text in "${it.config.getOrNull(Text)}${it.config.getOrNull(EditableText)}" }
    }?.config ?: throw AssertionError("\"$text\" not shown")

    @Test
    fun startShowsTheServersList() {
        start(list).node("Köttbullar")
    }

    @Test
    fun tappedRecipeShowsItsTextForThePortionsAndBackKeepsThem() {
        val screen = start(list, MockResponse().setBody("""{"text": "Köttbullar\nPortioner: 4"}"""))
        // At start only the portions field contains "1", so SetText on it changes eaters to 4.
        screen.node("1")[SetText].action!!(AnnotatedString("4"))
        // Köttbullar is the second list entry, so its someId is 2.
        screen.node("Köttbullar")[OnClick].action!!()
        screen.node("Portioner: 4")
        // The first recorded request is the list fetch; discarding it leaves the recipe request
        // next.
        server.takeRequest()
        assertEquals("/recipes/2?eaters=4", server.takeRequest().path)
        screen.node("Tillbaka")[OnClick].action!!()
        screen.node("Pannkakor")
        // The field still shows 4 after Back, because eaters lives in ReceptApp, which stayed
        // composed.
        screen.node("4")
    }

    @Test
    fun listThatCantBeFetchedShowsError() {
        start(MockResponse().setResponseCode(500)).node("Kunde inte hämta listan: HTTP 500")
    }

    @Test
    fun refusedRecipeShowsErrorOnTheList() {
        val screen = start(list, MockResponse().setResponseCode(400))
        screen.node("Pannkakor")[OnClick].action!!()
        // A failed recipe fetch shows only the exception message, without the list prefix.
        screen.node("HTTP 400")
    }
}
