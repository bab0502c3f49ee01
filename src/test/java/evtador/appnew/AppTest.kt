/*
 * Shared base for the Robolectric tests. A test starts the stub API server with serve, which takes
 * its port from the evtador.api.url system property. Activities are launched through launch so
 * that tearDown can destroy every one and stop the server after each test. Asynchronous results
 * are awaited by polling with waitFor, and extension helpers fetch the views the tests read by id.
 */
package evtador.appnew

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.suke.widget.SwitchButton
import evtador.appnew.stubs.ApiServer
import evtador.appnew.ui.activity.CountryActivity
import evtador.appnew.ui.activity.VpnActivity
import java.io.File
import java.net.URI
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the app in Robolectric against the replacement API server of stubs/server. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private var server: ApiServer? = null
    private val launched = mutableListOf<ActivityController<*>>()

    /** Serves stubs/server/countries.json, or the given data. */
    fun serve(json: String? = null) {
        // Custom JSON is written to a temp file that is deleted on JVM exit. With null, the
        // checked-in data file is served, by a path relative to the working directory.
        val file = json?.let { File.createTempFile("countries", ".json").apply { writeText(it); deleteOnExit() } }
        server = ApiServer(URI(System.getProperty("evtador.api.url")).port, file ?: File("stubs/server/countries.json"))
    }

    fun stopServer() = server?.stop()

    @After
    fun tearDown() {
        launched.forEach { it.destroy() }
        stopServer()
    }

    fun <A : Activity> launch(type: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(type, intent).also { launched += it }.setup().get()

    fun launchVpn(): VpnActivity = launch(VpnActivity::class.java)

    /** Opens the country list as a tap on VpnActivity's country row does. */
    fun openCountries(vpn: VpnActivity): CountryActivity {
        vpn.findViewById<View>(R.id.country).performClick()
        // Robolectric only records the activity that the click requested, so the recorded intent
        // is taken and launched here with its extras.
        val country = launch(CountryActivity::class.java, shadowOf(vpn).nextStartedActivity)
        waitFor { country.list().childCount > 0 }
        return country
    }

    /** Runs the main looper, and its clock for animations, until the condition holds, as the app's network answers arrive. */
    fun waitFor(condition: () -> Boolean) {
        // Polls for up to ten seconds. Idling 20 ms of looper time runs posted callbacks, and the
        // real sleep lets network threads deliver. On time-out, one last check fails the test with
        // "timed out".
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.switch(): SwitchButton = findViewById(R.id.switchButton)

    fun Activity.list(): RecyclerView = findViewById(R.id.recyclerView)

    fun startedService(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
}
