/*
 * Runs a callback's doWork off the main thread with the first URL passed to execute, then calls
 * its updateUI once the task finishes with that URL. Also offers a decimal rounding helper.
 */
package com.vallaza.cryptocurrencyconverter.api;

import android.os.AsyncTask;
import android.text.TextUtils;

public class LoadDataTask extends AsyncTask<String, Void, String> {

    private IAsyncTaskCallback mIAsyncTaskCallback;

    public LoadDataTask(final IAsyncTaskCallback pTaskCallback) {
        mIAsyncTaskCallback = pTaskCallback;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        // Returning the URL lets onPostExecute tell a run that did work from one that returned
        // null.
        if (mIAsyncTaskCallback != null && params != null) {
            mIAsyncTaskCallback.doWork(params[0]);
            return params[0];
        }
        return null;
    }


    /**
     * Scales by 10^places, rounds to the nearest long and scales back: round(1.2345, 2) gives
     * 123.45, then 123, then 1.23; a negative places value throws.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(String result) {
        if (mIAsyncTaskCallback != null && result != null && !TextUtils.isEmpty(result)) {
            mIAsyncTaskCallback.updateUI();
        }
    }
}
