/*
 * Hooks LoadDataTask calls: doWork on a background thread, then updateUI.
 */
package com.vallaza.cryptocurrencyconverter.api;

public interface IAsyncTaskCallback {
    void start();

    void doWork(String liveUpdateUrl);

    void updateUI();
}
