/*
 * Adapts Retrofit's two-method Callback to a RequestListener, passing the parsed body to onSuccess
 * and the RetrofitError to onRetrofitFailure; the HTTP Response is dropped.
 */
package com.vallaza.cryptocurrencyconverter.api;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MccCallback<T> implements Callback<T> {
    protected RequestListener<T> listener;

    public MccCallback(RequestListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        listener.onRetrofitFailure(retrofitError);
    }

    @Override
    public void success(T t, Response response) {
        listener.onSuccess(t);
    }

    /**
     * Implemented by callers that only need the parsed body or the error.
     */
    public interface RequestListener<T> {
        public void onSuccess(T t);

        public void onRetrofitFailure(RetrofitError retrofitError);
    }


    private final String STATUS = "status";
}
