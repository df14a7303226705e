/*
 * Shows a price history line chart for the currency pair passed in the launching intent, with one
 * radio button per time range plus banner and full-screen ads. Each range request builds a history
 * URL and hands it to a new LoadDataTask, with this activity as the callback. doWork fetches the
 * JSON and fills coinModels, and updateUI turns that list into chart points and axis labels.
 * chartViewType is shared state: it is set before each request, so updateUI picks the label
 * spacing and date format that match the data being drawn. The range shown on opening is one day,
 * matching the first request made in onCreate.
 */
package com.vallaza.cryptocurrencyconverter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallaza.cryptocurrencyconverter.api.CloudApiConstants;
import com.vallaza.cryptocurrencyconverter.api.IAsyncTaskCallback;
import com.vallaza.cryptocurrencyconverter.api.JSONParser;
import com.vallaza.cryptocurrencyconverter.api.LoadDataTask;
import com.vallaza.cryptocurrencyconverter.models.CoinModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsActivity extends AppCompatActivity implements IAsyncTaskCallback {
    public static final String ARG_ITEM_ID = "item_id";
    LineChartView lineChartView;
    /**
     * Starts as the one-day range because onCreate requests the one-day URL before any radio
     * button is touched; updateUI reads it to choose axis labels.
     */
    ChartViewType chartViewType = ChartViewType.viewBy1Day;
    LoadDataTask loadDataTask;
    /**
     * Filled by doWork and read by updateUI; it stays null until the first doWork runs, and a new
     * list replaces it on each fetch.
     */
    List<CoinModel> coinModels;
    /**
     * Month abbreviation and day of month, used for ranges of a week or longer; Locale.US keeps
     * month names in English whatever the device language.
     */
    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MMM dd", Locale.US);
    /**
     * "HH" is the 24-hour clock, so the day chart's labels do not repeat.
     */
    SimpleDateFormat mSimpleHourFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Taken from the from_symbol and to_symbol extras of the launching intent; they go into the
     * pair label and every request URL, and are null if the extras are absent.
     */
    private String fromSymbol, toSymbol;
    private TextView tvCoin;
    private ProgressBar progressBar;
    private AdView mAdView;
    /**
     * Created once in onCreate and loaded at once, then shown on the way out if loading has
     * finished.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Chart");
        }
        setStatusBar();
        Intent intent = getIntent();
        // Read before initView, because initView writes them into the pair label and the radio
        // listeners put them into their URLs.
        fromSymbol = intent.getStringExtra("from_symbol");
        toSymbol = intent.getStringExtra("to_symbol");

        // The layout must be set before any findViewById call, or every lookup returns null.
        setContentView(R.layout.activity_analytics);
        lineChartView = findViewById(R.id.chart);
        progressBar = findViewById(R.id.progressBar);
        initView();
        // Any exception from the banner lookup or load is swallowed, so a missing or failing
        // banner does not stop the chart screen from opening.
        try {
            mAdView = findViewById(R.id.ad_view_banner);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
        }
        // newInterstitialAd must run before loadInterstitial, which calls loadAd on this field
        // without a null check.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();
        loadDataTask = new LoadDataTask(this);
        // Same request as the one-day radio button, so the default viewBy1Day in chartViewType
        // gives matching labels when this data arrives.
        loadDataTask.execute(
                String.format(CloudApiConstants.API_BASE + "/histominute?fsym=%1$s&tsym=%2$s&limit=288&aggregate=5",
                        fromSymbol, toSymbol));
    }

    private void setStatusBar() {
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The toolbar's up arrow goes through onBackPressed, so it shows the interstitial just as
        // the back button does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void initView() {
        tvCoin = findViewById(R.id.coin);
        tvCoin.setText(fromSymbol + " / " + toSymbol);
        AppCompatRadioButton radio1Hour = findViewById(R.id.radio1Hour);
        AppCompatRadioButton radio1Day = findViewById(R.id.radio1Day);
        AppCompatRadioButton radio1Month = findViewById(R.id.radio1Month);
        AppCompatRadioButton radio1Week = findViewById(R.id.radio1Week);
        AppCompatRadioButton radio3Months = findViewById(R.id.radio3Months);
        AppCompatRadioButton radio6Months = findViewById(R.id.radio6Months);
        AppCompatRadioButton radio1Year = findViewById(R.id.radio1Year);

        // Each listener also fires with isChecked false when its button is unchecked, and the
        // guard means only the newly checked button starts a load. chartViewType is set before
        // execute so that updateUI labels the new data for the chosen range. A fresh task is built
        // for each request, and the field holds only the latest one.
        radio1Hour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chartViewType = ChartViewType.viewBy1Hour;
                    loadDataTask = new LoadDataTask(AnalyticsActivity.this);
                    loadDataTask.execute(
                            String.format(CloudApiConstants.API_BASE + "/histominute?fsym=%1$s&tsym=%2$s&limit=60&aggregate=1",
                                    fromSymbol, toSymbol));
                }
            }
        });
        radio1Day.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chartViewType = ChartViewType.viewBy1Day;
                    loadDataTask = new LoadDataTask(AnalyticsActivity.this);
                    loadDataTask.execute(
                            String.format(CloudApiConstants.API_BASE + "/histominute?fsym=%1$s&tsym=%2$s&limit=288&aggregate=5",
                                    fromSymbol, toSymbol));
                }
            }
        });
        radio1Week.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chartViewType = ChartViewType.viewBy1Week;
                    loadDataTask = new LoadDataTask(AnalyticsActivity.this);
                    loadDataTask.execute(
                            String.format(CloudApiConstants.API_BASE + "/histohour?fsym=%1$s&tsym=%2$s&limit=168&aggregate=1",
                                    fromSymbol, toSymbol));
                }
            }
        });
        radio1Month.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chartViewType = ChartViewType.viewBy1Month;
                    loadDataTask = new LoadDataTask(AnalyticsActivity.this);
                    // limit sets how many entries are requested and aggregate how many base units
                    // each entry covers; here the hour endpoint with aggregate 6 and limit 120
                    // asks for 6 × 120 = 720 hours, about thirty days.
                    loadDataTask.execute(
                            String.format(CloudApiConstants.API_BASE + "/histohour?fsym=%1$s&tsym=%2$s&limit=120&aggregate=6",
                                    fromSymbol, toSymbol));
                }
            }
        });
        radio3Months.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chartViewType = ChartViewType.viewBy3Months;
                    loadDataTask = new LoadDataTask(AnalyticsActivity.this);
                    loadDataTask.execute(
                            String.format(CloudApiConstants.API_BASE + "/histoday?fsym=%1$s&tsym=%2$s&limit=90&aggregate=1",
                                    fromSymbol, toSymbol));
                }
            }
        });
        radio6Months.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chartViewType = ChartViewType.viewBy6Months;
                    loadDataTask = new LoadDataTask(AnalyticsActivity.this);
                    loadDataTask.execute(
                            String.format(CloudApiConstants.API_BASE + "/histoday?fsym=%1$s&tsym=%2$s&limit=180&aggregate=1",
                                    fromSymbol, toSymbol));
                }
            }
        });
        radio1Year.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chartViewType = ChartViewType.viewBy1Year;
                    loadDataTask = new LoadDataTask(AnalyticsActivity.this);
                    loadDataTask.execute(
                            String.format(CloudApiConstants.API_BASE + "/histoday?fsym=%1$s&tsym=%2$s&limit=365&aggregate=1",
                                    fromSymbol, toSymbol));
                }
            }
        });
    }

    /**
     * Callback hook that needs no setup in this activity, so it is left empty.
     */
    @Override
    public void start() {

    }

    @Override
    public void doWork(String liveUpdateUrl) {
        // A new list is made before the request, so a null response leaves coinModels empty rather
        // than holding the previous range's data.
        coinModels = new ArrayList<CoinModel>();
        try {
            JSONParser jsonParser = new JSONParser();
            HashMap<String, String> params = new HashMap<>();
            JSONObject json = jsonParser.makeHttpRequest(
                    liveUpdateUrl, "GET", params);
            // A null result adds nothing, and updateUI then finds an empty list.
            if (json != null) {
                JSONArray results = json.getJSONArray("Data");
                // one entry per time bucket: close price and unix time in seconds
                for (int i = 0; i < results.length(); i++) {
                    JSONObject tmpObj = results.getJSONObject(i);

                    String priceClose = tmpObj.getString("close");
                    CoinModel coinModel = new CoinModel();
                    coinModel.setCoin("BTC");
                    // Only the close price and time are read back later, in updateUI.
                    coinModel.setPriceClose(Float.parseFloat(priceClose));

                    String time = tmpObj.getString("time");
                    Calendar cal = Calendar.getInstance();
                    // The API time is in seconds and Calendar takes milliseconds, so it is
                    // multiplied by 1000: 1500000000 becomes 1500000000000 ms.
                    cal.setTimeInMillis(Long.parseLong(time) * 1000);
                    coinModel.setTime(cal.getTime());
                    coinModels.add(coinModel);
                }
            }
        } catch (JSONException e) {
            // A JSON error stops the loop and leaves in coinModels whatever entries were parsed
            // before it.
            e.printStackTrace();
        }
    }

    @Override
    public void updateUI() {
        // The spinner is hidden on every update, even when there is no data to draw.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
            progressBar.setVisibility(View.GONE);
        List<PointValue> values = new ArrayList<PointValue>();
        List<AxisValue> mAxisValues = new ArrayList<AxisValue>();
        List<AxisValue> mAxisYValues = new ArrayList<AxisValue>();
        // Holds the same close prices as values, so that min and max can be taken for the Y axis.
        List<Float> flCloses = new ArrayList<>();
        // If coinModels is still null or empty, an exception is thrown inside this try and caught
        // below, so the chart keeps its previous data.
        try {
            for (int i = 0; i < coinModels.size(); i++) {
                // Point i sits at x = i, under its own axis label.
                values.add(new PointValue(i, coinModels.get(i).getPriceClose()));
                flCloses.add(coinModels.get(i).getPriceClose());
                // Labels go on every nth point to keep the axis readable. For example, 60 one-hour
                // points labelled every 3rd get labels at 0, 3, … 57, twenty in all, and 288
                // one-day points labelled every 24th get twelve.
                switch (chartViewType) {
                    case viewBy1Hour:
                        if (i % 3 == 0)
                            mAxisValues.add(new AxisValue(i, mSimpleHourFormat.format(coinModels.get(i).getTime()).toCharArray()));
                        break;
                    case viewBy1Day:
                        if (i % 24 == 0)
                            mAxisValues.add(new AxisValue(i, mSimpleHourFormat.format(coinModels.get(i).getTime()).toCharArray()));
                        break;
                    // Hourly entries labelled every 24th give one date label per day across the
                    // week.
                    case viewBy1Week:
                        if (i % 24 == 0)
                            mAxisValues.add(new AxisValue(i, mSimpleDateFormat.format(coinModels.get(i).getTime()).toCharArray()));
                        break;
                    case viewBy1Month:
                        if (i % 10 == 0)
                            mAxisValues.add(new AxisValue(i, mSimpleDateFormat.format(coinModels.get(i).getTime()).toCharArray()));
                        break;
                    case viewBy3Months:
                        if (i % 10 == 0)
                            mAxisValues.add(new AxisValue(i, mSimpleDateFormat.format(coinModels.get(i).getTime()).toCharArray()));
                        break;
                    case viewBy6Months:
                        if (i % 13 == 0)
                            mAxisValues.add(new AxisValue(i, mSimpleDateFormat.format(coinModels.get(i).getTime()).toCharArray()));
                        break;
                    case viewBy1Year:
                        if (i % 20 == 0)
                            mAxisValues.add(new AxisValue(i, mSimpleDateFormat.format(coinModels.get(i).getTime()).toCharArray()));
                        break;
                    default:
                        break;
                }
            }

            // On an empty list min throws NoSuchElementException, which the catch below absorbs.
            final float minPrice = Collections.min(flCloses);
            final float maxPrice = Collections.max(flCloses);
            String valueY0;
            // Short float strings are used as they are, and longer ones go through
            // Utils.getStringFormat. For example, 0.5f prints as "0.5" (3 characters) and is kept,
            // while 6543.21f prints as "6543.21" (7 characters) and is formatted.
            if (String.valueOf(minPrice).length() > 5)
                valueY0 = Utils.getStringFormat(minPrice);
            else
                valueY0 = String.valueOf(minPrice);
            mAxisYValues.add(new AxisValue(minPrice, valueY0.toCharArray()));
            // five evenly spaced labels from the top down to just above the minimum
            for (int i = 5; i > 0; i--) {
                // With min 100 and max 200 the step is 20, so labels fall at 200, 180, 160, 140
                // and 120, which makes six labels with the minimum. If max equals min, every label
                // sits at the same value.
                String valueY = Utils.getStringFormat(((maxPrice - minPrice) / 5) * i + minPrice);
                mAxisYValues.add(new AxisValue(((maxPrice - minPrice) / 5) * i + minPrice, valueY.toCharArray()));
            }
            //In most cases you can call data model methods in builder-pattern-like manner.
            Line line = new Line(values)
                    .setColor(Color.BLUE)
                    .setHasPoints(false);
            // Value labels are turned on for the line, while setHasPoints(false) above hides the
            // point markers.
            line.setHasLabels(true);
            line.setStrokeWidth(2);
            line.setPointRadius(1);
            line.setHasLines(true);

            List<Line> lines = new ArrayList<Line>();
            lines.add(line);

            LineChartData data = new LineChartData();
            data.setLines(lines);

            Axis axisX = new Axis(mAxisValues);
            Axis axisY = new Axis(mAxisYValues);
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
            // The whole data object is replaced on each update, so axis labels from an earlier
            // range do not carry over.
            lineChartView.setLineChartData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The switch in updateUI matches by constant, so the order here, which differs from the radio
     * button order, does not affect the chart.
     */
    enum ChartViewType {
        viewBy1Hour, viewBy1Day, viewBy1Month, viewBy1Week, viewBy3Months, viewBy6Months, viewBy1Year
    }

    @Override
    public void onBackPressed() {
        // The ad is shown before the activity finishes; if it has not finished loading, back
        // simply leaves.
        showInterstitial();
        super.onBackPressed();
    }

    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        // The ad unit id comes from the ads_fullscreen string resource.
        interstitialAd.setAdUnitId(this.getString(R.string.ads_fullscreen));
        return interstitialAd;
    }

    private void showInterstitial() {
        // Show the ad if it's ready
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private void loadInterstitial() {
        // Load the ad.
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(adRequest);
    }
}
