/*
 * Builds the Retrofit service for the price API on the first call and hands that same instance to
 * every later caller. The HTTP client gets 20-second read and connect timeouts, requests go to
 * CloudApiConstants.API_BASE, and full request and response logging is switched on.
 */
package com.vallaza.cryptocurrencyconverter.api;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class APIManager {

    private static MccNetWorkingService networkingServiceInstance;

    public static MccNetWorkingService getNetworkingServiceInstance() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(20, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(20, TimeUnit.SECONDS);

        if (networkingServiceInstance == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setClient(new OkClient(okHttpClient))
                    .setEndpoint(CloudApiConstants.API_BASE).build();
            restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
            networkingServiceInstance = restAdapter.create(MccNetWorkingService.class);
        }
        return networkingServiceInstance;
    }
}
