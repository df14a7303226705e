/*
 * Holds one currency's name, symbol, icon URL and rate against a base symbol, and builds display
 * text from them. getFootNote formats the rate through getStringFormat, which allows more decimal
 * places as the rate gets smaller.
 */
package com.vallaza.cryptocurrencyconverter.models;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class ItemCurrency {
    private String name;
    private String symbol;
    private String iconUrl;
    private double rate;
    /**
     * Base unit the rate is quoted against; shown on the left side of the foot note.
     */
    private String fSymbol;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getDescription() {
        // A null or empty name leaves only the symbol, e.g. "BTC" instead of "BTC - Bitcoin".
        return TextUtils.isEmpty(name) ? symbol : symbol + " - " + name;
    }

    public String getFootNote() {
        // For fSymbol "BTC", rate 1234.5678 and symbol "USD" this gives "1 BTC = 1234.57 USD"; an
        // unset fSymbol prints as "null".
        return "1 " + fSymbol + " = " + getStringFormat(rate) + " " + symbol;
    }

    public String getFSymbol() {
        return fSymbol;
    }

    public void setFSymbol(String fSymbol) {
        this.fSymbol = fSymbol;
    }

    public String getStringFormat(double _rate) {
        // Fixed separators keep the output the same whatever the device's locale.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(',');

        // Used for rates of 0.9 and above: at most two fractional digits, with trailing zeros
        // dropped.
        DecimalFormat numberFormat = new DecimalFormat("##.##", otherSymbols);

        // Smaller values get more decimal places
        if (_rate < 0.000000009) {
            // Each tenfold drop adds one fractional digit, up to eleven below 0.000000009; e.g.
            // 0.0005 lands in the six-digit branch.
            numberFormat = new DecimalFormat("##.###########", otherSymbols);
        } else if (_rate < 0.00000009) {
            numberFormat = new DecimalFormat("##.##########", otherSymbols);
        } else if (_rate < 0.0000009) {
            numberFormat = new DecimalFormat("##.#########", otherSymbols);
        } else if (_rate < 0.000009) {
            numberFormat = new DecimalFormat("##.########", otherSymbols);
        } else if (_rate < 0.00009) {
            numberFormat = new DecimalFormat("##.#######", otherSymbols);
        } else if (_rate < 0.0009) {
            numberFormat = new DecimalFormat("##.######", otherSymbols);
        } else if (_rate < 0.009) {
            numberFormat = new DecimalFormat("##.#####", otherSymbols);
        } else if (_rate < 0.09) {
            numberFormat = new DecimalFormat("##.####", otherSymbols);
        } else if (_rate < 0.9){
            numberFormat = new DecimalFormat("##.###", otherSymbols);
        }

        return numberFormat.format(_rate);
    }

}
