/*
 * Lists every stored coin and writes the symbol of the tapped one into the setting named by the
 * launching intent's "key" extra. The coin list is read once in onCreate and held by the listener,
 * so a tapped position indexes the same list the adapter was built from. After the write, Utils
 * refreshes prices and the picker closes straight away.
 */
package com.vallaza.cryptocurrencyconverter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vallaza.cryptocurrencyconverter.databases.entities.Coin;
import com.vallaza.cryptocurrencyconverter.databases.manager.DatabaseManager;
import com.vallaza.cryptocurrencyconverter.models.ItemCurrency;

import java.util.ArrayList;
import java.util.List;

/**
 * Coin picker. MainActivity opens it with the extra "key", the name of the setting to write
 * ("coin_key" or "coin_N"). Choosing a coin writes that setting to the coin's symbol and asks Utils
 * for fresh prices; the result reaches MainActivity.updatedPrice, which redraws and closes its
 * progress dialog.
 */
public class CurrenciesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra gives null when the extra is absent; no check is made here, so a null key
        // goes on to updateSetting.
        final String key = getIntent().getStringExtra("key");
        final DatabaseManager databaseManager = DatabaseManager.getInstance(getApplicationContext());
        // Stored coins in ascending SortOrder, each shown as "SYM - Full name".
        final List<Coin> coins = databaseManager.getAllCoins();
        // Filled in the same order as coins, so adapter position i always matches coins.get(i).
        List<String> descriptions = new ArrayList<>();
        for (Coin coin : coins) {
            ItemCurrency itemCurrency = new ItemCurrency();
            itemCurrency.setSymbol(coin.getSymbol());
            itemCurrency.setName(coin.getFullName());
            descriptions.add(itemCurrency.getDescription());
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, descriptions));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The write must come before update(), because update() reads the settings back;
                // in the other order the fetch would still use the old coin.
                databaseManager.updateSetting(key, coins.get(position).getSymbol());
                // Re-reads the settings and fetches prices for them.
                Utils.getInstance(getApplicationContext()).update();
                // finish() does not wait for the price fetch to end.
                finish();
            }
        });
        // The bare ListView is the whole content view, so tests find it as the only child of
        // android.R.id.content.
        setContentView(listView);
    }
}
