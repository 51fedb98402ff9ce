package com.taldatec.wasalni_driver.ui.commissionwallet

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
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

    private val walletBalanceListener =
        { balance: Float ->
            currentBalance.value = CurrentBalanceEvent(false, balance, false)
        }

    fun redeemCard(cardNumber: String) {
        redeemCardEvent.value = RedeemCardEvent(true, null, false)
        validateCard(cardNumber) { cardValue, cardRef ->
            if (cardValue != null && cardRef != null) {
                driverInfoRef.child(Common.getInstance().currentUser.phone)
                    .queryData { snapshot ->
                        val driver = snapshot.getValue(User::class.java)
                        if (driver != null) {
                            val newBalance = driver.walletBalance + cardValue
                            snapshot.ref.child("walletBalance").setValue(newBalance)
                            cardRef.child("redeemedBy").setValue(Common.getInstance().currentUser.phone)
                            redeemCardEvent.value = RedeemCardEvent(false, true, false)
                            currentBalance.value = CurrentBalanceEvent(false, newBalance, false)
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
        commissionsCardsRef.orderByChild("cardNumber").equalTo(cardNumber).queryData {
            val card = it.children.firstOrNull()?.let { child ->
                    (child.getValue(CommissionCard::class.java)
                        ?: return@let null) to child.ref
                }
            if(card != null){
                val commissionCard = card.first;
                if(commissionCard.cardNumber == cardNumber &&
                    commissionCard.redeemedBy == null){
                    callback(commissionCard.value, card.second)
                    return@queryData
                }
            }
            callback(null, null)
        }
    }

    override fun onCleared() {
        super.onCleared()
        Common.getInstance().walletBalanceObserver.removeListener(walletBalanceListener)
    }
}
