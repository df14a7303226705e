/*
 * Callback fired once a settings update has finished.
 */
package com.vallaza.cryptocurrencyconverter.interfaces;

public interface IUpdateSetting {
    public void updateSettingComplete();
}
