/*
 * Keeps the key symbol and the target symbols read from DatabaseManager, fetches their rates
 * through the networking service and stores them as ItemCurrency rows. update re-reads both
 * symbols before calling getPrice, so settings written elsewhere take effect only after it runs;
 * getPrice on its own reuses the symbols already held. Results reach the single registered
 * IUpdatedPrice listener. The static helpers format rates for display and check connectivity.
 */
package com.vallaza.cryptocurrencyconverter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.vallaza.cryptocurrencyconverter.api.APIManager;
import com.vallaza.cryptocurrencyconverter.api.MccCallback;
import com.vallaza.cryptocurrencyconverter.api.MccNetWorkingService;
import com.vallaza.cryptocurrencyconverter.databases.entities.Coin;
import com.vallaza.cryptocurrencyconverter.databases.manager.DatabaseManager;
import com.vallaza.cryptocurrencyconverter.interfaces.IUpdatedPrice;
import com.vallaza.cryptocurrencyconverter.models.ItemCurrency;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Shared holder for the key ("from") symbol, the comma-separated target symbols and the last
 * fetched rates. All screens use the single instance from getInstance.
 */
public class Utils {
    private static Utils utils;
    private Context mContext;
    private DatabaseManager databaseManager;
    private String fromSymbol;
    private String toSymbols;
    private List<ItemCurrency> itemCurrencies;

    public IUpdatedPrice getIUpdatedPrice() {
        return iUpdatedPrice;
    }

    public void setIUpdatedPrice(IUpdatedPrice iUpdatedPrice) {
        this.iUpdatedPrice = iUpdatedPrice;
    }

    private IUpdatedPrice iUpdatedPrice;

    public List<ItemCurrency> getItemCurrencies() {
        return itemCurrencies;
    }

    public void setItemCurrencies(List<ItemCurrency> itemCurrencies) {
        this.itemCurrencies = itemCurrencies;
    }

    /**
     * Created on the first call only, so the context passed then is kept and contexts passed later
     * are ignored.
     */
    public static Utils getInstance(Context context) {
        if (utils == null) {
            utils = new Utils(context);
        }
        return utils;
    }

    public Utils(Context context) {
        this.mContext = context;
        databaseManager = DatabaseManager.getInstance(context);
        fromSymbol = databaseManager.getFromSymbol();
        toSymbols = databaseManager.getToSymbols();
        // itemCurrencies is always null during construction, so the list starts empty until a
        // fetch succeeds.
        if (itemCurrencies == null) {
            itemCurrencies = new ArrayList<>();
        }
    }

    public String[] getListToSymbols() {
        String[] toSymbolsStrings = null;
        // Null for an empty or null string; otherwise split on commas with no trimming, e.g.
        // "ETH,USD" gives [ETH, USD].
        if (!TextUtils.isEmpty(toSymbols)) {
            toSymbolsStrings = toSymbols.split(",");
        }
        return toSymbolsStrings;
    }

    public String[] getListToSymbols(String toSymbols) {
        String[] toSymbolsStrings = null;
        if (!TextUtils.isEmpty(toSymbols)) {
            toSymbolsStrings = toSymbols.split(",");
        }
        return toSymbolsStrings;
    }

    public String getFromSymbol() {
        return fromSymbol;
    }

    public String getToSymbols() {
        return toSymbols;
    }

    public void update() {
        fromSymbol = databaseManager.getFromSymbol();
        toSymbols = databaseManager.getToSymbols();
        getPrice();
    }

    /**
     * Asynchronous. The outcome is reported only through iUpdatedPrice: true after the list is
     * replaced, false on a network failure or an answer without a target's rate.
     */
    public void getPrice() {
        MccNetWorkingService mccNetWorkingService = APIManager.getNetworkingServiceInstance();
        // Works on the static instance rather than this; the two are the same object when Utils
        // comes from getInstance.
        mccNetWorkingService.getPrice(utils.getFromSymbol(), utils.getToSymbols(),new MccCallback<>(new MccCallback.RequestListener<JsonElement>() {
            @Override
            public void onSuccess(JsonElement response) {
                JsonObject responseObject = response.getAsJsonObject();
                String[] listToSymbols = utils.getListToSymbols();
                List<ItemCurrency> itemCurrencyList = new ArrayList<>();
                ItemCurrency itemCurrency;
                Coin coin;
                // With no target symbols stored, the listener receives neither true nor false.
                if (listToSymbols != null) {
                    for (int i = 0; i < listToSymbols.length; i++) {
                        // Name and icon come from the local coin table; an unknown symbol leaves
                        // them unset but still gets a row.
                        coin = databaseManager.getCoinBySymbol(listToSymbols[i]);
                        itemCurrency = new ItemCurrency();
                        itemCurrency.setFSymbol(utils.getFromSymbol());
                        if (coin != null) {
                            itemCurrency.setName(coin.getFullName());
                            itemCurrency.setIconUrl(!TextUtils.isEmpty(coin.getImageUrl()) ? coin.getImageUrl() : "");
                        }
                        itemCurrency.setSymbol(listToSymbols[i]);
                        // Reads the response as a flat object keyed by target symbol, with the
                        // rate as the value. An error object, or any answer without this
                        // symbol's rate, counts as a failed refresh.
                        JsonElement rate = responseObject.get(listToSymbols[i]);
                        if (rate == null) {
                            if (iUpdatedPrice != null) {
                                iUpdatedPrice.updatedPrice(false);
                            }
                            // Returns before setItemCurrencies, so the previous list stays in
                            // place.
                            return;
                        }
                        itemCurrency.setRate(rate.getAsDouble());
                        itemCurrencyList.add(itemCurrency);

                    }
                    // The list is replaced only when every target had a rate.
                    utils.setItemCurrencies(itemCurrencyList);
                    if (iUpdatedPrice != null) {
                        iUpdatedPrice.updatedPrice(true);
                    }
                }
            }

            @Override
            public void onRetrofitFailure(RetrofitError error) {
                if (iUpdatedPrice != null) {
                    iUpdatedPrice.updatedPrice(false);
                }
            }
        }));
    }

    /**
     * Shows more decimals the smaller the value: 0.9 and above keeps up to two, and each tenfold
     * step below that adds one, up to eleven below 0.000000009. E.g. 0.05 is under 0.09 but not
     * 0.009, so it keeps up to four. Zero and negatives take the first branch. Separators are
     * fixed to '.' and ',' whatever the locale, and no pattern uses grouping.
     */
    public static  String getStringFormat(double number) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(',');
        DecimalFormat decimalFormat = new DecimalFormat("##.##", otherSymbols);

        if (number < 0.000000009) {
            decimalFormat = new DecimalFormat("##.###########", otherSymbols);

        }else if (number < 0.00000009) {
            decimalFormat = new DecimalFormat("##.##########", otherSymbols);

        }else if (number < 0.0000009) {
            decimalFormat = new DecimalFormat("##.#########", otherSymbols);

        }else if (number < 0.000009) {
            decimalFormat = new DecimalFormat("##.########", otherSymbols);
        } else if (number < 0.00009) {
            decimalFormat = new DecimalFormat("##.#######", otherSymbols);
        } else if (number < 0.0009) {
            decimalFormat = new DecimalFormat("##.######", otherSymbols);
        } else if (number < 0.009) {
            decimalFormat = new DecimalFormat("##.#####", otherSymbols);
        } else if (number < 0.09) {
            decimalFormat = new DecimalFormat("##.####", otherSymbols);
        } else if (number < 0.9) {
            decimalFormat = new DecimalFormat("##.###", otherSymbols);
        }
        return decimalFormat.format(number);
    }

    public static boolean isInternetConnection(Context context) {
        boolean isOnline = false;
        // True whenever any active network exists; it does not check that the price server
        // answers.
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null) {
            isOnline = true;
        }
        return isOnline;
    }

}
