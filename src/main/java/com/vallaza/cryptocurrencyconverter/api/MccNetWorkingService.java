/*
 * Retrofit interface for the price API: calls return at once and deliver the raw JSON to the
 * callback, and getPrice sends fsym and tsyms as query parameters.
 */
package com.vallaza.cryptocurrencyconverter.api;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface MccNetWorkingService {

    @GET(CloudApiConstants.API_PRICE)
    void getPrice(@Query("fsym") String fromSymbol, @Query("tsyms") String toSymbols, Callback<JsonElement> result);


    @GET(CloudApiConstants.API_COIN_LIST)
    void getCoinList(Callback<JsonElement> result);
}
