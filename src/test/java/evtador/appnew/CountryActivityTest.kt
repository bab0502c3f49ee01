/*
 * Tests the country screen against the stub server. With the default data it lists three rows,
 * Germany first with its flag loaded, keeps no-results hidden and finishes on the home button. An
 * empty list or a stopped server shows no-results and hides the list.
 */
package evtador.appnew

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import evtador.appnew.ui.activity.CountryActivity

class CountryActivityTest : AppTest() {

    @Test
    fun rowTapOpensListOfCountriesThatCloseIconLeaves() {
        serve()
        val country = openCountries(launchVpn())
        assertEquals(3, country.list().adapter!!.itemCount)
        val row = country.list().getChildAt(0)
        assertEquals("Germany", row.findViewById<TextView>(R.id.name).text)
        waitFor { row.findViewById<ImageView>(R.id.flag).drawable != null }
        assertEquals(View.GONE, country.findViewById<View>(R.id.noResults).visibility)
        shadowOf(country).clickMenuItem(android.R.id.home)
        assertTrue(country.isFinishing)
    }

    @Test
    fun emptyListAndFailedLoadShowNoResults() {
        serve("""{"countries": []}""")
        val empty = launch(CountryActivity::class.java)
        waitFor { empty.findViewById<View>(R.id.noResults).visibility == View.VISIBLE }
        assertEquals(View.GONE, empty.list().visibility)
        // With the server stopped, the second launch's request fails, so no-results is checked for
        // a failed load as well as an empty reply.
        stopServer()
        val failed = launch(CountryActivity::class.java)
        waitFor { failed.findViewById<View>(R.id.noResults).visibility == View.VISIBLE }
        assertEquals(View.GONE, failed.list().visibility)
    }
}
