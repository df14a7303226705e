/*
 * Holds one COIN row in boxed fields so that every column can be null, matching CoinDao's null
 * checks. id stays null until the insert, when CoinDao writes the row id back through setId.
 */
package com.vallaza.cryptocurrencyconverter.databases.entities;

/**
 * A coin of the API's coin list, kept in table "COIN".
 */
public class Coin {

    /**
     * null until the row is inserted.
     */
    private Long id;
    private String Symbol;
    private String FullName;
    private String ImageUrl;
    private Integer SortOrder;

    /**
     * The argument order follows column order 0 to 4, which CoinDao.readEntity and SplashActivity
     * both rely on.
     */
    public Coin(Long id, String Symbol, String FullName, String ImageUrl, Integer SortOrder) {
        this.id = id;
        this.Symbol = Symbol;
        this.FullName = FullName;
        this.ImageUrl = ImageUrl;
        this.SortOrder = SortOrder;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSymbol() {
        return Symbol;
    }

    public void setSymbol(String Symbol) {
        this.Symbol = Symbol;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String FullName) {
        this.FullName = FullName;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String ImageUrl) {
        this.ImageUrl = ImageUrl;
    }

    public Integer getSortOrder() {
        return SortOrder;
    }

    public void setSortOrder(Integer SortOrder) {
        this.SortOrder = SortOrder;
    }
}
