/*
 * Loads the current driver's trips from the Firebase TripsHistory node and reduces them to three
 * income summaries: today, the current Saturday-based week, and the current month.
 * getDriversTripsIncome starts a fetch only while no result is held. The query callback turns the
 * snapshot into trips, repairs newCost values stored as text and refetches when needed, then posts
 * the summaries to the LiveData. Each summary folds its filtered trips through tripCalculator.
 */
package com.taldatec.wasalni_driver.ui.tripincome

import android.text.format.DateUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.taldatec.wasalni_driver.Common.Common
import com.taldatec.wasalni_driver.Helper.queryData
import com.taldatec.wasalni_driver.model.Trip
import com.taldatec.wasalni_driver.model.TripsIncome
import java.util.Calendar
import java.util.TimeZone

class TripsIncomeViewModel : ViewModel() {
    private val tripsInfoRef: DatabaseReference = FirebaseDatabase.getInstance().reference.child("TripsHistory")
    private val driverTripsIncome = MutableLiveData<List<TripsIncome>>()
    private val currentCalender = Calendar.getInstance()
    /**
     * Lazy, so the system settings are first read when a trip is folded, not when the ViewModel is
     * created.
     */
    private val commissionRate by lazy { Common.getInstance().systemSettings.commissionPercentage }
    /**
     * Adds one trip to a running summary in place. Commission is recomputed from the whole running
     * total each time, and a trip with no cash value counts fully as cash. With a rate of 0.1, one
     * trip of 100 with null cash gives total 100, commission 10, net 90, cash 100 and balance -10,
     * which the row shows as debit.
     */
    private val tripCalculator = fun(accumulatedTripsIncome: TripsIncome, trip: Trip): TripsIncome{
        accumulatedTripsIncome.apply {
            total += trip.totalPaymentValue
            commission = total * commissionRate
            net = total.minus(commission)
            cash += trip.cashPaymentValue ?: trip.totalPaymentValue
            balance = net.minus(cash)
        }
        return accumulatedTripsIncome
    }

    fun getDriversTripsIncome(): LiveData<List<TripsIncome>>{
        // Once a list has been posted, later calls, such as after rotation, return it without
        // querying again.
        if(driverTripsIncome.value == null){
            fetchTrips()
        }
        return driverTripsIncome
    }

    private fun fetchTrips(){
        val query = tripsInfoRef.orderByChild("driver").equalTo(Common.getInstance().currentUser.phone)
        query.queryData{snapshot ->
            val allTrips = snapshot.children.mapNotNull {
                // A child that fails to deserialize because its newCost is a number stored as
                // text aborts the whole pass: newCost is rewritten as a number, then a new fetch
                // starts. A child that fails for any other reason is left out of the totals.
                try {
                    // The !! makes a null value throw, so it takes the same catch path as a failed
                    // conversion.
                    it.getValue(Trip::class.java)!!
                }catch(e: Exception){
                    // newCost stored as text: rewrite it as a number and reload the trips
                    val newCost = (it.child("newCost").value as? String)?.toDoubleOrNull() ?: return@mapNotNull null
                    it.child("newCost").ref.setValue(newCost)
                    fetchTrips()
                    return@queryData
                }
            }
            // The rows always come in this order: today, this week, this month.
            driverTripsIncome.value = allTrips.calculateAllIncomes()
        }
    }

    private fun List<Trip>.calculateAllIncomes(): List<TripsIncome> {
        return listOf(
            TripsIncome("الأرباح اليومية")
                .let{income ->
                    this.filter { trip ->
                        DateUtils.isToday(trip.timestamp)
                    }.fold(income,tripCalculator)
                },
            TripsIncome("الأرباح الأسبوعية")
                .let{income ->
                    this.filter { trip ->
                        // weeks start on Saturday, Cairo time
                        val  firstWeekDayCalendar = Calendar.getInstance().apply {
                            timeZone = TimeZone.getTimeZone("Africa/Cairo")
                            firstDayOfWeek = Calendar.SATURDAY
                            timeInMillis = System.currentTimeMillis()
                            set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY)
                        }
                        // Both calendars are moved to the Saturday of their own week, so any two
                        // moments in the same Saturday-to-Friday week share YEAR and WEEK_OF_YEAR.
                        val tripWeekCalendar = Calendar.getInstance().apply {
                            timeZone = TimeZone.getTimeZone("Africa/Cairo")
                            firstDayOfWeek = Calendar.SATURDAY
                            timeInMillis = trip.timestamp
                            set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY)
                        }
                        (firstWeekDayCalendar.get(Calendar.YEAR) == tripWeekCalendar.get(Calendar.YEAR))
                                && (firstWeekDayCalendar.get(Calendar.WEEK_OF_YEAR) == tripWeekCalendar.get(Calendar.WEEK_OF_YEAR))


                    }.fold(income,tripCalculator)},
            TripsIncome("الأرباح الشهرية")
                .let{income ->
                    this.filter { trip ->
                        val tripCalendar = Calendar.getInstance().apply { timeInMillis = trip.timestamp }
                        (currentCalender.get(Calendar.YEAR) == tripCalendar.get(Calendar.YEAR))
                                && (currentCalender.get(Calendar.MONTH) == tripCalendar.get(Calendar.MONTH))

                    }.fold(income,tripCalculator)}
        )
    }

}
