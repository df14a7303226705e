/*
 * Holds one name/value pair as strings, so numeric settings such as number_display are stored as
 * text.
 */
package com.vallaza.cryptocurrencyconverter.databases.entities;

/**
 * A setting kept in table "SETTINGCONFIG": a name and its value.
 */
public class SettingConfig {

    private String Name;
    private String Value;

    /**
     * Leaves both fields null until the setters fill them.
     */
    public SettingConfig() {
    }

    public SettingConfig(String Name, String Value) {
        this.Name = Name;
        this.Value = Value;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }
}
