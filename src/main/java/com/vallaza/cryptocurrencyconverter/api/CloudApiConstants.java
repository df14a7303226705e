package com.vallaza.cryptocurrencyconverter.api;

public class CloudApiConstants {

    /**
     * The price API's base. The system property "api.base" points it at another server, such as
     * the price server stand-in on this machine.
     */
    public static final String API_BASE = System.getProperty("api.base", "https://min-api.cryptocompare.com/data");
    public static final String API_PRICE = "/price";//fsym - sym - from, tsyms - sym - to
    public static final String API_COIN_LIST = "/all/coinlist";
}
