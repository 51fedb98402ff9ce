/*
 * Shows the driver's trip income. The screen sets its toolbar title, then observes the income list
 * from its ViewModel and fills a RecyclerView with one row per income summary. The up button
 * closes the screen.
 */
package com.taldatec.wasalni_driver.ui.tripincome

import android.os.Bundle
import android.view.MenuItem
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.taldatec.wasalni_driver.R
import com.taldatec.wasalni_driver.model.TripsIncome
import com.taldatec.wasalni_driver.utils.localehelper.LocaleAwareCompatActivity
import kotlinx.android.synthetic.main.activity_trips_income.*

class TripsIncomeActivity : LocaleAwareCompatActivity() {
    // ViewModelProviders scopes the instance to this activity, so it survives rotation and a list
    // that was already loaded is reused without a new fetch.
    val viewModel : TripsIncomeViewModel by lazy {
        ViewModelProviders.of(this).get(TripsIncomeViewModel::class.java)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trips_income)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.title = resources.getString(R.string.driver_income)



        // While the list is null, the progress spinner shows and the list has no adapter. Once a
        // list arrives, the spinner hides and a new adapter wraps that list.
        viewModel.getDriversTripsIncome().observe(this, Observer<List<TripsIncome>> {tripsIncome ->
                progIncome.visibility = if(tripsIncome != null)  GONE else VISIBLE
                rvTripsIncome.layoutManager = LinearLayoutManager(this)
                rvTripsIncome.adapter = if(tripsIncome != null)  TripsIncomeAdapter(tripsIncome) else null
        })

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }
}
