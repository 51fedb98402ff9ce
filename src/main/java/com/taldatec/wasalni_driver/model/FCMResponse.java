/*
 * Plain public fields shaped like a legacy FCM send reply: counts for the whole batch, plus a list
 * holding one Result per target.
 */
package com.taldatec.wasalni_driver.model;

import java.util.List;

public class FCMResponse {
    public long multicast_id;
    public int success;
    public int failure;
    public int canonical_ids;
    public List<Result> results;

    public static class Result {
        public String message_id;
        public String registration_id;
        public String error;
    }
}
