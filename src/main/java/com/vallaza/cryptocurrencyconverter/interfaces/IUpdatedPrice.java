/*
 * Callback reporting whether a price update succeeded or failed.
 */
package com.vallaza.cryptocurrencyconverter.interfaces;

public interface IUpdatedPrice {
    public void updatedPrice(boolean isSuccess);
}
