/*
 * Shows how much an amount of a chosen key coin is worth in each stored target currency, and lets
 * the user swap the key, replace a target or open a chart. The rows come from the shared Utils
 * instance, which this activity registers with as its price listener, so every fetch ends in
 * updatedPrice. That method redraws the key header and the rows on the UI thread and closes the
 * progress dialog. A five-minute CountDownTimer triggers the fetches and restarts itself; click
 * handlers cancel it before opening another screen, and onResume starts it again. Typed amounts
 * only change priceKey, which scales each rate when a row is bound.
 */
package com.vallaza.cryptocurrencyconverter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaza.cryptocurrencyconverter.databases.entities.Coin;
import com.vallaza.cryptocurrencyconverter.databases.manager.DatabaseManager;
import com.vallaza.cryptocurrencyconverter.interfaces.IUpdatedPrice;
import com.vallaza.cryptocurrencyconverter.models.ItemCurrency;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity implements IUpdatedPrice {
    ActionBar actionBar;
    SimpleItemRecyclerViewAdapter adapter;
    private EditText edtCoinKey;
    private TextView tvCoinKey;
    private ImageView ivCoinKey;
    private DatabaseManager databaseManager;
    private TextView tvCountDown;
    private TextView tvLastUpdated;
    private ProgressDialog progressDialog;
    /**
     * Amount of the key coin typed by the user; each row shows this times its rate, so the default
     * of 1 shows plain unit rates.
     */
    private double priceKey = 1;
    /**
     * Created by runCountDown at the end of onCreate; click handlers cancel it before opening
     * another screen so no refresh fires while away.
     */
    private CountDownTimer cdt = null;
    private Utils mUtils;
    /**
     * Prefix joined with a coin's stored image path when that path is not a three-character
     * drawable name.
     */
    private final String BASE_LINK_IMAGE_URL = "https://www.cryptocompare.com";
    private AdView mAdView;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Crypto Converter");
        }
        setStatusBar();
        initView();

        // Started last, because onFinish uses the progress dialog and mUtils that initView sets
        // up.
        runCountDown();
    }

    private void initView() {
        databaseManager = DatabaseManager.getInstance(getApplicationContext());
        mUtils = Utils.getInstance(getApplicationContext());
        // Utils.getInstance returns the same object on every call after the first, so this
        // registration replaces any listener set earlier.
        mUtils.setIUpdatedPrice(this);

        progressDialog = new ProgressDialog(this);
        // Touches outside the dialog do not close it; it is dismissed in updatedPrice once a fetch
        // reports back.
        progressDialog.setCanceledOnTouchOutside(false);

        edtCoinKey = findViewById(R.id.edtCoinKey);
        tvCoinKey = findViewById(R.id.tvCoinKeyDescription);
        ivCoinKey = findViewById(R.id.ivIconCoinKey);
        // Tapping the key icon opens the currency picker for the key slot; the timer is stopped so
        // no refresh runs while the picker is open.
        ivCoinKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cdt.cancel();
                        progressDialog.show();
                    }
                });

                Intent intent = new Intent(getApplicationContext(), CurrenciesActivity.class);
                // "coin_key" names the stored setting the picker should replace, the same setting
                // a row tap writes the new key symbol into.
                intent.putExtra("key", "coin_key");
                startActivity(intent);
            }
        });
        ImageView ivCalculate = findViewById(R.id.iv_calculator);
        ivCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the typed amount: the rates held by Utils stay as they are, and
                // rebinding multiplies each by the new priceKey.
                if (!TextUtils.isEmpty(edtCoinKey.getText().toString())) {
                    try {
                        priceKey = Double.parseDouble(edtCoinKey.getText().toString());
                        adapter.refreshAdapter(mUtils.getItemCurrencies());
                    } catch (NumberFormatException e) {
                        // A lone "." or "-" is no number either, so the multiplier stays too.
                    }
                }
            }
        });
        // Same as the calculator button, run when the keyboard's done action is sent.
        edtCoinKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!TextUtils.isEmpty(edtCoinKey.getText().toString())) {
                        try {
                            priceKey = Double.parseDouble(edtCoinKey.getText().toString());
                            adapter.refreshAdapter(mUtils.getItemCurrencies());
                        } catch (NumberFormatException e) {
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the default handling for it
                // runs as well.
                return false;
            }
        });

        // Fills the header with the stored key coin before the list is set up.
        initCoinKey(mUtils.getFromSymbol());

        recyclerView = findViewById(R.id.toplistactivity_list);
        assert recyclerView != null;
        setupRecyclerView(recyclerView, mUtils.getItemCurrencies());

        // Any exception thrown while loading the banner is swallowed, so the screen still opens
        // without it.
        try{
            mAdView = findViewById(R.id.ad_view_banner);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }catch (Exception e)
        {

        }
    }

    private void setStatusBar() {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, so older devices keep the default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * @param fSymbol coin Symbol
     */
    private void initCoinKey(String fSymbol) {
        // Null for a symbol missing from the coin table; then no name or icon path is set and the
        // placeholder image is shown.
        Coin coin = databaseManager.getCoinBySymbol(fSymbol);
        ItemCurrency itemCurrency = new ItemCurrency();
        itemCurrency.setFSymbol(mUtils.getFromSymbol());
        if (coin != null) {
            itemCurrency.setName(coin.getFullName());
            itemCurrency.setIconUrl(!TextUtils.isEmpty(coin.getImageUrl()) ? coin.getImageUrl() : "");
        }
        itemCurrency.setSymbol(fSymbol);
        // Clears the previous coin's image first, because a Picasso load completes later and would
        // otherwise leave the old icon showing meanwhile.
        ivCoinKey.setImageResource(android.R.color.transparent);
        if (!TextUtils.isEmpty(itemCurrency.getIconUrl())) {
            // A three-character path is read as a local drawable name, e.g. "USD" becomes ic_usd;
            // any other path is fetched from the web.
            if (itemCurrency.getIconUrl().length() == 3) {
                int resID = getResources().getIdentifier("ic_" + itemCurrency.getIconUrl().toLowerCase(), "drawable", this.getPackageName());
                ivCoinKey.setImageResource(resID);
            } else {
                Picasso.with(getApplicationContext())
                        .load(BASE_LINK_IMAGE_URL + itemCurrency.getIconUrl())
                        .into(ivCoinKey);
            }
        } else {
            ivCoinKey.setImageResource(R.drawable.ic_images);
        }
        tvCoinKey.setText(itemCurrency.getDescription());
    }

    private void runCountDown() {
    /*5 minutes = 300 s = 300 000 ms*/
        tvCountDown = findViewById(R.id.tvCountDown);
        tvLastUpdated = findViewById(R.id.tvLastUpdated);
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        tvLastUpdated.setText("Updated " + simpleDateFormat.format(new Date()));
        // Counts down 300000 ms in 1000 ms ticks; onFinish fetches prices and starts the same
        // timer again, so refreshes repeat every five minutes while the screen is visible.
        cdt = new CountDownTimer(300000, 1000) {

            public void onTick(final long millisUntilFinished) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows remaining time as mm:ss, e.g. 125000 ms is 125 s, which gives 2
                        // minutes and 5 seconds, "02:05".
                        tvCountDown.setText(String.format("%02d", millisUntilFinished / 1000 / 60) + ":" + String.format("%02d", millisUntilFinished / 1000 % 60));
                    }
                });
            }

            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog stays up until updatedPrice reports the fetch result and
                        // dismisses it.
                        progressDialog.show();
                        mUtils.getPrice();
                        if (cdt != null) {
                            cdt.start();
                        }
                    }
                });

            }
        };

        cdt.start();
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView, List<ItemCurrency> currencyList) {
        // The adapter starts with the list Utils holds now; later refreshes hand it a new list
        // through refreshAdapter.
        adapter = new SimpleItemRecyclerViewAdapter(currencyList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void updatedPrice(boolean isSuccess) {
        if (isSuccess) {
            if (adapter != null && mUtils != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The key may have changed through a row tap, so the header is rebuilt
                        // from Utils' current key symbol before the rows.
                        initCoinKey(mUtils.getFromSymbol());
                        adapter.refreshAdapter(mUtils.getItemCurrencies());
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                        tvLastUpdated.setText("Updated " + simpleDateFormat.format(new Date()));
                    }
                });

            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Offline devices get the internet error text; when a network is present the
                    // failure is shown as a server error.
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(Utils.isInternetConnection(MainActivity.this) ? R.string.text_message_server_error : R.string.internet_error))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).show();
                }
            });
        }
        // Runs for both results, closing the dialog opened by the timer, a row tap or the key
        // icon.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

    }


    @Override
    protected void onResume() {
        // Starts a full five-minute count again after returning from another screen, since the
        // click handlers cancel the timer before leaving.
        if (cdt != null) cdt.start();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (cdt != null) cdt.cancel();
        super.onPause();
    }


    /**
     * Binds Utils' rate list to rows; each row shows its rate times priceKey and offers swap,
     * replace and chart actions.
     */
    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        private List<ItemCurrency> mValues;

        public SimpleItemRecyclerViewAdapter(List<ItemCurrency> items) {
            mValues = items;
        }

        public void refreshAdapter(List<ItemCurrency> values) {
            // notifyDataSetChanged redraws every row, so it also picks up a new priceKey when the
            // same list is passed again.
            mValues = values;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_currency, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Kept on the holder so the click handlers can find this row's item by equality in
            // Utils' current list.
            holder.mItem = mValues.get(position);
            if (!TextUtils.isEmpty(mValues.get(position).getIconUrl())) {
                if (mValues.get(position).getIconUrl().length() == 3) {
                    int resID = getResources().getIdentifier("ic_" + mValues.get(position).getIconUrl().toLowerCase(), "drawable", getPackageName());
                    holder.mIvIcon.setImageResource(resID);
                } else {
                    Picasso.with(getApplicationContext())
                            .load(BASE_LINK_IMAGE_URL + mValues.get(position).getIconUrl())
                            .into(holder.mIvIcon);
                }
            } else {
                holder.mIvIcon.setImageResource(R.drawable.ic_images);
            }
            // E.g. priceKey 2 and rate 1500.456 give 3000.912, which getStringFormat shows as
            // 3000.91.
            holder.mTitle.setText(Utils.getStringFormat(priceKey * mValues.get(position).getRate()));
            holder.mDescription.setText(String.valueOf(mValues.get(position).getDescription()));
            holder.mFootNote.setText(String.valueOf(mValues.get(position).getFootNote()));
            // Tapping a row makes its target the new key and moves the old key into that row's
            // slot: with key BTC, tapping USD in the second row (index 1) writes coin_2 = BTC and
            // coin_key = USD, then Utils.update re-reads the stored symbols and fetches new
            // prices.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isInternetConnection(MainActivity.this)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cdt.cancel();
                                // The placeholder replaces this row's icon while the swapped list
                                // loads.
                                holder.mIvIcon.setImageResource(android.R.color.transparent);
                                holder.mIvIcon.setImageResource(R.drawable.ic_images);
                                progressDialog.show();
                            }
                         });
                        List<ItemCurrency> currencyList = mUtils.getItemCurrencies();
                        int indexChange = currencyList.indexOf(holder.mItem);
                        // Slot settings are named by list position plus one, matching the name the
                        // icon tap passes to the picker.
                        databaseManager.updateSetting("coin_" + (indexChange + 1), mUtils.getFromSymbol());
                        databaseManager.updateSetting("coin_key", holder.mItem.getSymbol());
                        mUtils.update();
                        // This screen stays up, so the next five-minute cycle starts here.
                        cdt.start();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle(getResources().getString(R.string.app_name))
                                        .setMessage(getResources().getString(Utils.isInternetConnection(MainActivity.this) ? R.string.text_message_server_error : R.string.internet_error))
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                            }
                                        }).show();
                            }
                        });
                    }
                }
            });

            // Tapping the icon opens the picker for this row's slot, e.g. the third row passes
            // "coin_3".
            holder.mIvIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isInternetConnection(MainActivity.this)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cdt.cancel();
                                progressDialog.show();
                            }
                        });
                        Intent intent = new Intent(getApplicationContext(), CurrenciesActivity.class);
                        List<ItemCurrency> currencyList = mUtils.getItemCurrencies();
                        int indexChange = currencyList.indexOf(holder.mItem);
                        intent.putExtra("key", "coin_" + (indexChange + 1));
                        startActivity(intent);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle(getResources().getString(R.string.app_name))
                                        .setMessage(getResources().getString(Utils.isInternetConnection(MainActivity.this) ? R.string.text_message_server_error : R.string.internet_error))
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                            }
                                        }).show();
                            }
                        });
                    }
                }
            });

            // Opens the chart for this key and target pair; the timer is stopped but no progress
            // dialog is shown.
            holder.mIvGraph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isInternetConnection(MainActivity.this)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cdt.cancel();
                            }
                        });
                        Intent intent = new Intent(getApplicationContext(), AnalyticsActivity.class);
                        intent.putExtra("from_symbol", holder.mItem.getFSymbol());
                        intent.putExtra("to_symbol", holder.mItem.getSymbol() );
                        startActivity(intent);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle(getResources().getString(R.string.app_name))
                                        .setMessage(getResources().getString(Utils.isInternetConnection(MainActivity.this) ? R.string.text_message_server_error : R.string.internet_error))
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                            }
                                        }).show();
                            }
                        });
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows until Utils holds a fetched list, since the list it creates starts empty.
            return mValues.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mIvIcon;
            public final ImageView mIvGraph;
            public final TextView mTitle;
            public final TextView mDescription;
            public final TextView mFootNote;
            /**
             * Reassigned on every bind, because a holder is reused for different positions.
             */
            public ItemCurrency mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mIvIcon = view.findViewById(R.id.ivIcon);
                mIvGraph = view.findViewById(R.id.iv_graph);
                mTitle = view.findViewById(R.id.tvTitle);
                mDescription = view.findViewById(R.id.tvDescription);
                mFootNote = view.findViewById(R.id.tvFootNote);

            }

            @Override
            public String toString() {
                return super.toString() + " ''";
            }
        }
    }
}
