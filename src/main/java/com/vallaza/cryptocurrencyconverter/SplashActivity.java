/*
 * On launch, goes straight to a price fetch when the COIN table already has rows. Otherwise it
 * first downloads the coin list, turns each entry of its "Data" object into a Coin and stores
 * them. Both paths end in getPrice, which makes this activity the Utils listener. updatedPrice
 * then either opens MainActivity and finishes, or shows an alert and keeps the splash on screen.
 */
package com.vallaza.cryptocurrencyconverter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.vallaza.cryptocurrencyconverter.api.APIManager;
import com.vallaza.cryptocurrencyconverter.api.MccCallback;
import com.vallaza.cryptocurrencyconverter.databases.entities.Coin;
import com.vallaza.cryptocurrencyconverter.databases.manager.DatabaseManager;
import com.vallaza.cryptocurrencyconverter.interfaces.IUpdatedPrice;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * The app's start: stores the API's coin list once, fetches the first prices and then opens
 * MainActivity, which takes over as the price listener.
 */
public class SplashActivity extends AppCompatActivity implements IUpdatedPrice {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Coin> coins = DatabaseManager.getInstance(getApplicationContext()).getAllCoins();
        // A null list and an empty list both count as a first run.
        if (coins != null && !coins.isEmpty()) {
            getPrice();
            return;
        }
        APIManager.getNetworkingServiceInstance().getCoinList(new MccCallback<>(new MccCallback.RequestListener<JsonElement>() {
            @Override
            public void onSuccess(JsonElement response) {
                List<Coin> coinList = new ArrayList<>();
                // The keys of "Data" are ignored, since each value carries its own Symbol. A
                // missing Symbol, FullName or SortOrder makes get() return null, and the call on
                // it throws.
                for (Map.Entry<String, JsonElement> entry : response.getAsJsonObject().getAsJsonObject("Data").entrySet()) {
                    JsonObject coin = entry.getValue().getAsJsonObject();
                    // Some coins of the list have no image.
                    coinList.add(new Coin(null, coin.get("Symbol").getAsString(), coin.get("FullName").getAsString(),
                            coin.has("ImageUrl") ? coin.get("ImageUrl").getAsString() : null, coin.get("SortOrder").getAsInt()));
                }
                // The whole list is parsed before anything is stored, so a parse failure inserts
                // no coins.
                DatabaseManager.getInstance(getApplicationContext()).insertCoins(coinList);
                getPrice();
            }

            @Override
            public void onRetrofitFailure(RetrofitError retrofitError) {
                // A failed coin-list download uses the same alert path as a failed price fetch.
                updatedPrice(false);
            }
        }));
    }

    private void getPrice() {
        Utils utils = Utils.getInstance(getApplicationContext());
        // The listener is set before the fetch so that the answer comes back to this activity.
        utils.setIUpdatedPrice(this);
        utils.getPrice();
    }

    @Override
    public void updatedPrice(boolean isSuccess) {
        if (isSuccess) {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing takes the splash out of the back stack, so Back from MainActivity does not
            // return here.
            finish();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(Utils.isInternetConnection(this) ? R.string.text_message_server_error : R.string.internet_error))
                    .setPositiveButton("OK", null)
                    .show();
        }
    }
}
