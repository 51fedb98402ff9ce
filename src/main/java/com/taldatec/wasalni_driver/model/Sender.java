/*
 * Pairs a target string with a NotificationData payload in public fields, both set only through
 * the constructor.
 */
package com.taldatec.wasalni_driver.model;

public class Sender {
    public String to;
    public NotificationData data;

    public Sender(String to, NotificationData data) {
        this.to = to;
        this.data = data;
    }
}
