/*
 * Shows the driver's commission wallet balance and lets them redeem a prepaid card number through
 * CommissionWalletViewModel. onCreate asks the view model to start fetching the balance. It then
 * observes the view model's two LiveData streams. Each stream carries a loading, error or success
 * state, which swaps a progress bar for the balance text or for the redeem button. The redeem
 * button is enabled only while the input holds exactly 16 characters, and a click passes the
 * trimmed text to redeemCard.
 */
package com.taldatec.wasalni_driver.ui.commissionwallet

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.taldatec.wasalni_driver.R
import com.taldatec.wasalni_driver.utils.localehelper.LocaleAwareCompatActivity

class CommissionWalletActivity : LocaleAwareCompatActivity() {

    /**
     * Resolved lazily on first use in onCreate; ViewModelProvider keeps the same instance for this
     * activity across configuration changes, so its LiveData outlives a rotation.
     */
    private val viewModel: CommissionWalletViewModel by lazy {
        ViewModelProvider(this).get(CommissionWalletViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commission_wallet)

        // setup toolbar
        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolBar)

        // add support for home button
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.commission_wallet)

        viewModel.apply {
            // The loading state is set before the observer below is attached; LiveData hands its
            // newest value to an observer once the activity is started, so the spinner shows
            // first.
            fetchCurrentBalance()
            currentBalance.observe(this@CommissionWalletActivity, Observer {
                // Loading hides the balance text behind the spinner, error shows N/A with a toast,
                // and any other state shows the balance formatted through the
                // currency_text_rounded resource.
                if (it.isLoading) {
                    findViewById<ProgressBar>(R.id.pbWalletBalance).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.balanceTxt).visibility =
                        View.GONE;
                }
                else if (it.error) {
                    Toast.makeText(
                        this@CommissionWalletActivity,
                        R.string.faild_to_get_balance,
                        Toast.LENGTH_LONG
                    )
                        .show()
                    findViewById<ProgressBar>(R.id.pbWalletBalance).visibility =
                        View.GONE
                    findViewById<TextView>(R.id.balanceTxt).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.balanceTxt).text =
                        "N/A";
                } else {
                    findViewById<ProgressBar>(R.id.pbWalletBalance).visibility =
                        View.GONE
                    findViewById<TextView>(R.id.balanceTxt).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.balanceTxt).text =
                        String.format(getString(R.string.currency_text_rounded), it.success ?: 0);
                }

            })

            redeemCardEvent.observe(this@CommissionWalletActivity, Observer {
                if (it.isLoading) {
                    findViewById<ProgressBar>(R.id.pbRedeemCard).visibility = View.VISIBLE
                    // INVISIBLE rather than GONE keeps the button's space in the layout while the
                    // spinner stands in for it.
                    findViewById<Button>(R.id.redeemBtn).visibility = View.INVISIBLE
                } else if (it.error) {
                    Toast.makeText(
                        this@CommissionWalletActivity,
                        R.string.faild_to_redeem_card,
                        Toast.LENGTH_LONG
                    ).show()
                    findViewById<ProgressBar>(R.id.pbRedeemCard).visibility = View.INVISIBLE
                    findViewById<Button>(R.id.redeemBtn).visibility = View.VISIBLE
                } else {
                    Toast.makeText(
                        this@CommissionWalletActivity,
                        R.string.card_redeemed_successfly,
                        Toast.LENGTH_LONG
                    ).show()
                    findViewById<ProgressBar>(R.id.pbRedeemCard).visibility = View.INVISIBLE
                    findViewById<Button>(R.id.redeemBtn).visibility = View.VISIBLE
                    // Clearing the input also disables the redeem button through the text watcher
                    // below, since the length drops to 0.
                    findViewById<EditText>(R.id.redeemInput).setText("")
                }
            })

        }
        findViewById<EditText>(R.id.redeemInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Exactly 16 characters enables the button; 15 or 17 disable it, and a null
                // Editable also counts as disabled.
                findViewById<Button>(R.id.redeemBtn).isEnabled = s != null && s.length == 16
            }

        })
        findViewById<Button>(R.id.redeemBtn).setOnClickListener {
            viewModel.redeemCard(findViewById<EditText>(R.id.redeemInput).text.toString().trim())
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow, turned on above, finishes this activity and reports the item
            // as handled.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item);
        }
    }
}
