/*
 * Mutable holder for one point of a chart, filled through setters. time is a java.util.Date, so
 * getTime() is in milliseconds and the tests divide by 1000 to get seconds.
 */
package com.vallaza.cryptocurrencyconverter.models;

import java.util.Date;

/**
 * One point of a coin's price history: its close price at a time.
 */
public class CoinModel {
    private String coin;
    /**
     * Stored as a float, so prices keep only float precision.
     */
    private float priceClose;
    private Date time;

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public float getPriceClose() {
        return priceClose;
    }

    public void setPriceClose(float priceClose) {
        this.priceClose = priceClose;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
