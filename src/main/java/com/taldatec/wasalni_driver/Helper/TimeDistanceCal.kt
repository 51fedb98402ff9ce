package com.taldatec.wasalni_driver.Helper

import android.location.Location
import com.taldatec.wasalni_driver.Common.Common
import kotlin.math.roundToLong

class TimeDistanceCal(resume:Boolean) {

    var ended = false
        private set
    private var previousTime = System.currentTimeMillis()
    private var previousLocation = Common.getInstance().getmLastlocation()

    init {
        // A resumed trip keeps the totals already held in Common.
        if (!resume){
            Common.getInstance().waitTime = 0
            Common.getInstance().traveledDistance = 0
            Common.getInstance().tripDuration = 0
        }
    }

    fun update(location:Location?){
        if (!ended && location!=null) {
            val speed = location.speed.toDouble()
            // Elapsed seconds since the last counted time, rounded, so 1.6 s counts as 2 and 0.4 s
            // as 0; what is not counted carries over to the next update.
            val time_change = ((System.currentTimeMillis() - previousTime) / 1000f).roundToLong()
            // speeds up to 13 km/h count as waiting time
            if (speed * 3.6 <= 13) {
                Common.getInstance().waitTime = Common.getInstance().waitTime + time_change
            }
            Common.getInstance().tripDuration = Common.getInstance().tripDuration + time_change
            previousTime += time_change * 1000

            // The first fix only sets the start point and adds no distance.
            if(previousLocation == null){
                previousLocation = location
                return
            }
            val traveled_distance = previousLocation!!.distanceTo(location)
            // A move smaller than the fix's accuracy radius is ignored, and the start point stays
            // put so small moves can add up.
            if (location.accuracy < traveled_distance){
                Common.getInstance().traveledDistance = Common.getInstance().traveledDistance + traveled_distance.roundToLong()
                previousLocation = location
            }
        }
    }


    fun end(){
        ended = true
    }

}
