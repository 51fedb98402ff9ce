/*
 * Lazily built Retrofit instance kept apart from FCMClient's, with Moshi conversion. As there, the
 * first call's baseURL is kept for good and later arguments have no effect.
 */
package com.taldatec.wasalni_driver.Remote;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Directions calls: the response models carry Moshi adapters.
 */
public class RetrofitClient {
    private static Retrofit retrofit = null;

    public static Retrofit getClient(String baseURL) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .addConverterFactory(MoshiConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
