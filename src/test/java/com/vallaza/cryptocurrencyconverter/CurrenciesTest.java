/*
 * Tests CurrenciesActivity as reached from the main screen. pick follows the intent the main
 * screen started, checks its key extra and the list order, taps one position and expects the
 * picker to finish. The tests cover the header icon, which writes coin_key, a row icon, which
 * writes that row's coin_N, and a row icon tapped with no network.
 */
package com.vallaza.cryptocurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vallaza.cryptocurrencyconverter.databases.manager.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.PriceServer;

public class CurrenciesTest extends AppTest {

    /** Opens the picker that the main screen started, checks its extra and list, and picks a coin. */
    private static void pick(MainActivity main, String key, int position) throws InterruptedException {
        Intent intent = nextStarted(main);
        assertEquals(CurrenciesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(key, intent.getStringExtra("key"));
        CurrenciesActivity picker = Robolectric.buildActivity(CurrenciesActivity.class, intent).setup().get();
        // The ListView is the content view's only child because the picker sets it directly.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The expected order follows SortOrder, not alphabetical order, so fiat entries come after
        // the crypto coins.
        String[] sorted = {"BTC - Bitcoin", "ETH - Ethereum", "LTC - Litecoin", "XRP - XRP", "DOGE - Dogecoin",
                "USD - United States Dollar", "EUR - Euro"};
        for (int i = 0; i < sorted.length; i++) {
            assertEquals(sorted[i], list.getAdapter().getItem(i));
        }
        // A null view is acceptable because the picker's listener uses only the position.
        list.performItemClick(null, position, position);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void headerIconPicksTheKeyCoin() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        main.findViewById(R.id.ivIconCoinKey).performClick();
        shadowOf(main.getMainLooper()).idle();
        // The progress dialog is shown as soon as the icon is tapped, before any coin is picked.
        assertTrue(progressDialog().isShowing());
        String countdown = text(main, R.id.tvCountDown);
        // Ten seconds pass with the countdown text unchanged, so the countdown is frozen while the
        // picker is open.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(countdown, text(main, R.id.tvCountDown));
        controller.pause();

        // Position 2 of the sorted list is LTC.
        pick(main, "coin_key", 2);
        controller.resume();
        idleUntil("the new key coin", () -> text(main, R.id.tvCoinKeyDescription).equals("LTC - Litecoin"));
        assertEquals("LTC", DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getFromSymbol());
        // Row 0 shows LTC against ETH because slot 1 still holds its default, ETH.
        idleUntil("LTC's rates", () -> rowText(main, 0, R.id.tvTitle).equals(
                Utils.getStringFormat(PriceServer.rate("LTC", "ETH"))));
        // The dialog closes once the new prices arrive.
        assertFalse(progressDialog().isShowing());
    }

    @Test
    public void rowIconPicksThatSlotsCoin() throws Exception {
        MainActivity main = startMain().get();
        // Rows 0, 1 and 3 are recorded to prove that only the tapped slot changes.
        String[] before = {rowText(main, 0, R.id.tvTitle), rowText(main, 1, R.id.tvTitle), rowText(main, 3, R.id.tvTitle)};
        rows(main).getChildAt(2).findViewById(R.id.ivIcon).performClick();

        // Row index 2 is slot coin_3, and list position 3 is XRP.
        pick(main, "coin_3", 3);
        idleUntil("XRP in slot 3", () -> rowText(main, 2, R.id.tvDescription).equals("XRP - XRP"));
        // The key coin is still BTC, so the row shows BTC against XRP.
        assertEquals(Utils.getStringFormat(PriceServer.rate("BTC", "XRP")), rowText(main, 2, R.id.tvTitle));
        assertEquals(before[0], rowText(main, 0, R.id.tvTitle));
        assertEquals(before[1], rowText(main, 1, R.id.tvTitle));
        assertEquals(before[2], rowText(main, 3, R.id.tvTitle));
        assertFalse(progressDialog().isShowing());
    }

    @Test
    public void rowIconWithoutNetworkShowsTheAlertAndOpensNothing() throws Exception {
        MainActivity main = startMain().get();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        rows(main).getChildAt(0).findViewById(R.id.ivIcon).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(main.getString(R.string.app_name), alertTitle());
        // Offline, the tap only shows the alert; no picker is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
