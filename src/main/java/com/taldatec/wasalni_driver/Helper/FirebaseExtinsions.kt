/*
 * Adds a one-shot read to any Firebase query, handing the single snapshot it delivers to the
 * callback.
 */
package com.taldatec.wasalni_driver.Helper

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

fun Query.queryData(callback: (snapshot: DataSnapshot) ->Unit){
    this.addListenerForSingleValueEvent(object :ValueEventListener{
        override fun onDataChange(snapshot: DataSnapshot) {
        callback(snapshot)
        return
        }

        // When the read is cancelled, the callback is not called at all.
        override fun onCancelled(error: DatabaseError) {
            return
        }

    })
}
