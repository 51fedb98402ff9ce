/*
 * Reads the signed-in driver's wallet balance and redeems prepaid commission cards in the Firebase
 * Realtime Database. fetchCurrentBalance publishes a loading state and registers a listener on
 * Common's walletBalanceObserver, and onCleared removes that listener. redeemCard looks the card
 * up by number in PrepaidCommissionCards, loads the driver's record under DriversInformation by
 * phone, then claims the card and raises the balance in two separate transactions. A failure at
 * any step posts an error on redeemCardEvent, and success is posted on both LiveData streams.
 */
package com.taldatec.wasalni_driver.ui.commissionwallet

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.taldatec.wasalni_driver.Common.Common
import com.taldatec.wasalni_driver.Helper.queryData
import com.taldatec.wasalni_driver.model.CommissionCard
import com.taldatec.wasalni_driver.model.User

class CommissionWalletViewModel : ViewModel() {

    internal val driverInfoRef = FirebaseDatabase.getInstance().reference.child("DriversInformation")
    private val commissionsCardsRef =
        FirebaseDatabase.getInstance().reference.child("PrepaidCommissionCards")
    val currentBalance = MutableLiveData<CurrentBalanceEvent>()
    val redeemCardEvent = MutableLiveData<RedeemCardEvent>()

    fun fetchCurrentBalance() {
        currentBalance.value = CurrentBalanceEvent(true, null, false)
        Common.getInstance().walletBalanceObserver.addListener(walletBalanceListener)
    }

    /**
     * Held as a property so the very instance added in fetchCurrentBalance is the one removed in
     * onCleared.
     */
    private val walletBalanceListener =
        { balance: Float ->
            currentBalance.value = CurrentBalanceEvent(false, balance, false)
        }

    fun redeemCard(cardNumber: String) {
        // Every branch of the callbacks below ends by posting exactly one non-loading event,
        // either error or success.
        redeemCardEvent.value = RedeemCardEvent(true, null, false)
        validateCard(cardNumber) { cardValue, cardRef ->
            if (cardValue != null && cardRef != null) {
                driverInfoRef.child(Common.getInstance().currentUser.phone)
                    .queryData { snapshot ->
                        val driver = snapshot.getValue(User::class.java)
                        if (driver != null) {
                            // The card is claimed, then the balance raised, each in one transaction:
                            // a card is redeemed once, and a balance change made meanwhile is kept.
                            // Success is told only once both are stored.
                            cardRef.child("redeemedBy").transact({ redeemedBy ->
                                (redeemedBy.value == null).also { unused ->
                                    if (unused) redeemedBy.value = Common.getInstance().currentUser.phone
                                }
                            }) { claimed, _ ->
                                if (!claimed) {
                                    redeemCardEvent.value = RedeemCardEvent(false, null, true)
                                    // Stops here, so a card whose redeemedBy was already set, even
                                    // by a concurrent redemption, never raises the balance.
                                    return@transact
                                }
                                snapshot.ref.child("walletBalance").transact({ balance ->
                                    balance.value = (balance.getValue(Float::class.java) ?: 0f) + cardValue
                                    true
                                }) { raised, balance ->
                                    if (raised) {
                                        redeemCardEvent.value = RedeemCardEvent(false, true, false)
                                        // Publishes the committed balance taken straight from the
                                        // transaction's snapshot.
                                        currentBalance.value = CurrentBalanceEvent(false, balance?.getValue(Float::class.java), false)
                                    } else {
                                        redeemCardEvent.value = RedeemCardEvent(false, null, true)
                                    }
                                }
                            }
                        } else {
                            redeemCardEvent.value = RedeemCardEvent(false, null, true)
                        }
                    }
            } else {
                redeemCardEvent.value = RedeemCardEvent(false, null, true)
            }
        }
    }

    private fun validateCard(cardNumber: String, callback: (Float?, DatabaseReference?) -> Unit) {
        // Only the first matching child is used; a child that does not deserialize into
        // CommissionCard is treated as no match.
        commissionsCardsRef.orderByChild("cardNumber").equalTo(cardNumber).queryData {
            val card = it.children.firstOrNull()?.let { child ->
                    (child.getValue(CommissionCard::class.java)
                        ?: return@let null) to child.ref
                }
            if(card != null){
                val commissionCard = card.first;
                // This redeemedBy check screens out only the cards already used at read time; the
                // claim transaction in redeemCard enforces a single redemption.
                if(commissionCard.cardNumber == cardNumber &&
                    commissionCard.redeemedBy == null){
                    callback(commissionCard.value, card.second)
                    return@queryData
                }
            }
            callback(null, null)
        }
    }

    /**
     * Runs update on the value here as a transaction; update returns false to leave it as it is.
     * done hears whether the new value was stored, and the value stored then.
     */
    private fun DatabaseReference.transact(update: (MutableData) -> Boolean, done: (Boolean, DataSnapshot?) -> Unit) {
        runTransaction(object : Transaction.Handler {
            // When update returns false, the transaction aborts, nothing is written, and done
            // receives false.
            override fun doTransaction(currentData: MutableData): Transaction.Result =
                if (update(currentData)) Transaction.success(currentData) else Transaction.abort()

            // A database error and an aborted transaction both report false; the snapshot is
            // passed in either case.
            override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) =
                done(error == null && committed, currentData)
        })
    }

    override fun onCleared() {
        super.onCleared()
        // Detaches the listener added in fetchCurrentBalance, so it stops writing to this cleared
        // view model's LiveData.
        Common.getInstance().walletBalanceObserver.removeListener(walletBalanceListener)
    }
}
