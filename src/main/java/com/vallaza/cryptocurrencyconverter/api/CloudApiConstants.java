package com.vallaza.cryptocurrencyconverter.api;

public class CloudApiConstants {

    public static final String API_BASE = "https://min-api.cryptocompare.com/data";
    public static final String API_PRICE = "/price";//fsym - sym - from, tsyms - sym - to
    public static final String API_COIN_LIST = "/all/coinlist";
}
