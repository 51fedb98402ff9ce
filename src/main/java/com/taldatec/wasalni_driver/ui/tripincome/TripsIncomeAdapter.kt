/*
 * Turns each income summary into one row, writing its title and five amounts as plain text and
 * choosing the balance label by the balance's sign. The adapter keeps the list it was given, so
 * showing new data means building a new adapter.
 */
package com.taldatec.wasalni_driver.ui.tripincome

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taldatec.wasalni_driver.R
import com.taldatec.wasalni_driver.model.TripsIncome
import kotlinx.android.synthetic.main.row_trips_income.view.*

class TripsIncomeAdapter(private val incomes: List<TripsIncome>): RecyclerView.Adapter<TripsIncomeAdapter.TripsIncomeViewHolder>() {
    class TripsIncomeViewHolder(private val view:View): RecyclerView.ViewHolder(view) {
        fun bind(tripsIncome: TripsIncome){
            view.txtIncomeTitle.text = tripsIncome.title
            view.txtTotalIncome.text = tripsIncome.total.toString()
            view.txtCommission.text = tripsIncome.commission.toString()
            view.txtNetIncome.text = tripsIncome.net.toString()
            view.txtCash.text = tripsIncome.cash.toString()
            view.txtBalance.text = tripsIncome.balance.toString()
            // A negative balance, as when the cash taken exceeds net income, gets the debit label;
            // zero or positive gets the credit label.
            view.lblBalance.text = view.context.getString( if(tripsIncome.balance < 0) R.string.debit_balance else R.string.credit_balance)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripsIncomeViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return TripsIncomeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_trips_income,parent,false))
    }

    override fun getItemCount() = incomes.size

    override fun onBindViewHolder(holder: TripsIncomeViewHolder, position: Int) {
        holder.bind(incomes[position])
    }
}
