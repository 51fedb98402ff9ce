/*
 * Retrofit declaration: POSTs a Sender as JSON to fcm/send, relative to the client's base URL, and
 * parses the reply as FCMResponse.
 */
package com.taldatec.wasalni_driver.Remote;

import com.taldatec.wasalni_driver.model.FCMResponse;
import com.taldatec.wasalni_driver.model.Sender;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IFCMService {
    @Headers({"Content-Type:application/json"})
    @POST("fcm/send")
    Call<FCMResponse> sendMessage(@Body Sender body);
}
