/*
 * Watches one driver's wallet balance in the Realtime Database and passes each new value to
 * callbacks. A single listener object is attached by startObserving and detached by stopOpserving.
 * It caches the latest value in currentBalance and calls every persistent listener, then calls
 * each one-shot waiter once before dropping them. getValue and addListener answer at once from the
 * cache when a value is already known.
 */
package com.taldatec.wasalni_driver.Helper

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class WalletBalanceObserver(userNumber:String){
    private val walletBalanceRef = FirebaseDatabase.getInstance().getReference("DriversInformation").child(userNumber).child("walletBalance")

    private val listenersSet = HashSet<((value:Float)->Unit)>()
    private val tempListenersSet = HashSet<((value:Float)->Unit)>()
    var currentBalance:Float? = null
        private set
    private val walletValueEventListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            // A missing or null node reads as 0.
            val value = snapshot.getValue(Float::class.java)?:0f
            currentBalance = value

            listenersSet.forEach {
                it.invoke(value)
            }
            tempListenersSet.forEach {
                it.invoke(value)
            }
            tempListenersSet.clear()
        }
        override fun onCancelled(error: DatabaseError) {
            currentBalance = 0f
            return
        }
    }
    fun startObserving(){
        // Detaching first stops the same listener from being attached twice, and clearing the
        // cache makes getValue wait for fresh data.
        stopOpserving()
        currentBalance = null
        walletBalanceRef.addValueEventListener(walletValueEventListener)
    }
    fun stopOpserving(){
        walletBalanceRef.removeEventListener(walletValueEventListener)
    }

    fun getValue(callback: (balance:Float)->Unit){
        val value = currentBalance
        if (value!=null) {
            callback.invoke(value)
            return
        }
        // Queued until the next data change, then called once and removed.
        tempListenersSet.add(callback)

    }

    fun addListener(listener:(balance:Float)->Unit){
        val value = currentBalance
        if (value!=null) {
            listener.invoke(value)
        }
        listenersSet.add(listener)
    }

    fun removeListener(listener:(balance:Float)->Unit){
        listenersSet.remove(listener)
    }
    fun clearListneners(){
        listenersSet.clear()
    }
}
