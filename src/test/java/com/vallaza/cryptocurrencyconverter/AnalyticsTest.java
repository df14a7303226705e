/*
 * Drives AnalyticsActivity under Robolectric and checks its line chart against PriceServer's
 * prices. assertChart is the shared check: it waits for the expected number of points, confirms
 * the last request path, and compares every point with PriceServer.close for that point's time. It
 * also checks the format of the time labels and the min and max price labels. The tests cover
 * opening from a main-screen row, every range button, and a failed request.
 */
package com.vallaza.cryptocurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import standin.PriceServer;

public class AnalyticsTest extends AppTest {
    /**
     * Matches times like "09:45"; DATE_LABEL matches forms like "Mar 07".
     */
    private static final String HOUR_LABEL = "[0-2]\\d:[0-5]\\d";
    private static final String DATE_LABEL = "[A-Z][a-z]{2} \\d\\d";

    private static LineChartData chart(AnalyticsActivity activity) {
        return ((LineChartView) activity.findViewById(R.id.chart)).getLineChartData();
    }

    /** Waits for a chart of the given point count and checks its points, labels and request. */
    private static void assertChart(AnalyticsActivity activity, String request, int points, long unitSeconds,
                                    String labelForm) throws InterruptedException {
        // The chart fills off the main thread, so reaching the expected point count is what shows
        // a new chart has landed.
        idleUntil(points + " points", () -> chart(activity).getLines().get(0).getValues().size() == points);
        // Only the most recent request is compared; earlier ones are ignored.
        assertEquals(request, server.requests().get(server.requests().size() - 1));
        List<PointValue> values = chart(activity).getLines().get(0).getValues();
        double rate = PriceServer.rate("BTC", "ETH");
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = 0; i < points; i++) {
            // Converts to seconds, which PriceServer.close takes along with the unit length.
            long time = activity.coinModels.get(i).getTime().getTime() / 1000;
            // x is the point's index, so points are spaced by position rather than by time.
            assertEquals(i, values.get(i).getX(), 0);
            // The delta is 0, so the app's value must equal the float cast of close exactly.
            assertEquals((float) PriceServer.close(rate, time, unitSeconds), values.get(i).getY(), 0);
            min = Math.min(min, values.get(i).getY());
            max = Math.max(max, values.get(i).getY());
        }
        // Every bottom-axis label must match the form; how many labels there are is not checked.
        for (AxisValue label : chart(activity).getAxisXBottom().getValues()) {
            assertTrue(new String(label.getLabelAsChars()).matches(labelForm));
        }
        List<AxisValue> priceLabels = chart(activity).getAxisYLeft().getValues();
        // The first left-axis label must be the lowest price and the second the highest; max
        // allows a relative error of 1e-6.
        assertEquals(min, priceLabels.get(0).getValue(), 0);
        assertEquals(max, priceLabels.get(1).getValue(), max * 1e-6);
    }

    private static AnalyticsActivity openChart() {
        Intent intent = new Intent().putExtra("from_symbol", "BTC").putExtra("to_symbol", "ETH");
        return Robolectric.buildActivity(AnalyticsActivity.class, intent).setup().get();
    }

    @Test
    public void graphIconOpensTheDayChartOfThatRowAndUpReturnsToTheMainScreen() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        // Row 0 pairs the key coin BTC with slot 1's ETH, hence the "BTC / ETH" title below.
        rows(main).getChildAt(0).findViewById(R.id.iv_graph).performClick();
        String countdown = text(main, R.id.tvCountDown);
        // Ten seconds of clock pass after the click and the countdown text stays the same, so the
        // countdown stopped when the chart was asked for.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(countdown, text(main, R.id.tvCountDown));
        controller.pause();

        Intent intent = nextStarted(main);
        AnalyticsActivity chart = Robolectric.buildActivity(AnalyticsActivity.class, intent).setup().get();
        assertEquals("BTC / ETH", text(chart, R.id.coin));
        // The chart opens on one day: histominute with limit 288 and aggregate 5 gives 288 + 1 =
        // 289 points, 60 seconds per unit.
        assertChart(chart, "/data/histominute?fsym=BTC&tsym=ETH&limit=288&aggregate=5", 289, 60, HOUR_LABEL);
        assertEquals(View.GONE, chart.findViewById(R.id.progressBar).getVisibility());

        // The Up button finishes the chart.
        shadowOf(chart).clickMenuItem(android.R.id.home);
        assertTrue(chart.isFinishing());
        controller.resume();
        // When the main screen resumes, its countdown starts again from 05:00.
        idleUntil("the restarted countdown", () -> text(main, R.id.tvCountDown).equals("05:00"));
    }

    @Test
    public void eachRangeSendsItsOwnRequestAndLabelsItsPoints() throws Exception {
        AnalyticsActivity chart = openChart();
        // Each row holds the button, endpoint, limit, aggregate, seconds per unit and label form;
        // the expected point count is limit + 1, so one week gives 169 points.
        Object[][] ranges = {
                {R.id.radio1Hour, "histominute", 60, 1, 60, HOUR_LABEL},
                {R.id.radio1Week, "histohour", 168, 1, 3600, DATE_LABEL},
                {R.id.radio1Month, "histohour", 120, 6, 3600, DATE_LABEL},
                {R.id.radio3Months, "histoday", 90, 1, 86400, DATE_LABEL},
                {R.id.radio6Months, "histoday", 180, 1, 86400, DATE_LABEL},
                {R.id.radio1Year, "histoday", 365, 1, 86400, DATE_LABEL},
                {R.id.radio1Day, "histominute", 288, 5, 60, HOUR_LABEL},
        };
        // One day is last because the chart opens on it; if it were clicked first, its 289 points
        // would already be there and the wait would pass at once.
        for (Object[] range : ranges) {
            chart.findViewById((Integer) range[0]).performClick();
            assertChart(chart, "/data/" + range[1] + "?fsym=BTC&tsym=ETH&limit=" + range[2] + "&aggregate=" + range[3],
                    (Integer) range[2] + 1, (Integer) range[4], (String) range[5]);
        }
    }

    @Test
    public void backKeyClosesTheChartAndAFailedRequestLeavesItUp() throws Exception {
        AnalyticsActivity chart = openChart();
        idleUntil("the first chart", () -> chart(chart).getLines().get(0).getValues().size() == 289);
        // The port is kept so the replacement server listens at the same address that api.base
        // already names.
        int port = server.port();
        server.stop();
        try {
            chart.findViewById(R.id.radio1Hour).performClick();
            // The finished task is the only signal of the failed load; the chart must stay open
            // and keep the previous 289 points.
            idleUntil("the failed request", () -> chart.loadDataTask.getStatus() == AsyncTask.Status.FINISHED);
            assertFalse(chart.isFinishing());
            assertEquals(289, chart(chart).getLines().get(0).getValues().size());
        } finally {
            // Done in finally so later tests still get a running server when an assertion fails.
            server = new PriceServer(port);
        }
        chart.onBackPressed();
        assertTrue(chart.isFinishing());
    }
}
