/*
 * Shows a list of countries to pick from and reports the user's choice to the rest of the app. On
 * creation it wires a RecyclerView to a CountryAdapter and asks a CountryPresenter for countries.
 * The presenter calls back loadingCountriesComplete or loadingCountriesError, and both switch
 * between the list and a no-results text based on the adapter's item count. Tapping a country
 * posts a SelectingCountryEvent on the default EventBus and closes the screen, and destruction
 * disposes the pending load through the presenter.
 */
package evtador.appnew.ui.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import evtador.appnew.R
import evtador.appnew.data.Country
import evtador.appnew.data.eventbus.SelectingCountryEvent
import evtador.appnew.mvp.presenter.CountryPresenter
import evtador.appnew.ui.adapter.CountryAdapter

class CountryActivity : BaseActivity(), CountryAdapter.Callback {

    private val presenter = CountryPresenter()
    private val adapter = CountryAdapter(this)

    /* LIFECYCLE */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupRecyclerView()
        loadCountries()
    }

    override fun onDestroy() {
        // Disposes the interactor's pending country load before the activity's own teardown runs.
        presenter.onDetach()
        super.onDestroy()
    }

    /* MENU */

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home shows the close icon set in setupToolbar and acts as back, and the super call still
        // runs afterwards.
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    /* SETUPS */

    override fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close)
        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.country_title)
    }

    override fun setupPresenter() {
        presenter.onAttach(this)
    }

    /* HANDLERS */

    override fun onClickItem(country: Country) {
        EventBus.getDefault().post(SelectingCountryEvent(country))
        finish()
    }

    /* METHODS */

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /* LOADERS */

    private fun loadCountries() {
        presenter.getCountries()
    }

    fun loadingCountriesComplete(countries: List<Country>) {
        adapter.setDataSet(countries)
        checkCountries()
    }

    fun loadingCountriesError() {
        // On error the adapter keeps whatever it already held, so an adapter that was never filled
        // shows the no-results text.
        checkCountries()
    }

    /* STATE CHECKER */

    private fun checkCountries() {
        // Example: zero countries gives noData true, which hides the list and shows noResults; one
        // or more countries does the reverse.
        val noData = adapter.itemCount == 0
        findViewById<RecyclerView>(R.id.recyclerView).isVisible = noData.not()
        findViewById<TextView>(R.id.noResults).isVisible = noData
    }

    override val layoutResId: Int
        get() = R.layout.activity_country

}
