/*
 * Holds the title and body of a notification together with the build number and the rider request
 * id, both read from Common when the object is created.
 */
package com.taldatec.wasalni_driver.model;

import com.taldatec.wasalni_driver.Common.Common;

public class NotificationData {

    public Integer buildNumber = Common.BUILD_Number;
    public String title, body;
    public long requestID;
    public String tripId;
    public String tripTotal;


    public NotificationData(String title, String body) {
        this.title = title;
        this.body = body;
        this.requestID = Common.getInstance().getRiderRequestID();
    }
}
