package com.vallaza.cryptocurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.vallaza.cryptocurrencyconverter.databases.manager.DatabaseManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.PriceServer;

public class StartTest extends AppTest {

    /**
     * Reads the message view of the newest dialog; callers first wait until that dialog is an
     * AlertDialog.
     */
    private static String alertMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void launcherStoresCoinsFetchesPricesAndShowsTheMainScreen() throws Exception {
        MainActivity main = startMain().get();

        // Seven is the number of coins in PriceServer's table.
        assertEquals(7, DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getAllCoins().size());
        assertEquals("BTC - Bitcoin", text(main, R.id.tvCoinKeyDescription));
        String[][] slots = {{"ETH", "Ethereum"}, {"LTC", "Litecoin"}, {"USD", "United States Dollar"}, {"EUR", "Euro"}};
        for (int i = 0; i < slots.length; i++) {
            // For ETH this is 42000 / 2500 = 16.8, formatted the same way the app formats it.
            String rate = Utils.getStringFormat(PriceServer.rate("BTC", slots[i][0]));
            assertEquals(rate, rowText(main, i, R.id.tvTitle));
            assertEquals(slots[i][0] + " - " + slots[i][1], rowText(main, i, R.id.tvDescription));
            assertEquals("1 BTC = " + rate + " " + slots[i][0], rowText(main, i, R.id.tvFootNote));
        }
        // This pattern is looser than MainScreenTest's: any two digits of seconds are accepted.
        assertTrue(text(main, R.id.tvCountDown).matches("0[45]:\\d\\d"));
        assertTrue(text(main, R.id.tvLastUpdated).matches("Updated \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void failedRefreshShowsTheAlertAndClosesTheProgressDialog() throws Exception {
        MainActivity main = startMain().get();
        int port = server.port();
        server.stop();
        try {
            // Five minutes run the countdown out, so the refresh goes to a closed port.
            shadowOf(main.getMainLooper()).idleFor(Duration.ofMinutes(5));
            idleUntil("the alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(main.getString(R.string.app_name), alertTitle());
            assertEquals(main.getString(R.string.text_message_server_error), alertMessage());
            assertFalse(progressDialog().isShowing());
        } finally {
            server = new PriceServer(port);
        }
    }

    @Test
    public void aPriceAnswerWithoutARateShowsTheAlert() throws Exception {
        MainActivity main = startMain().get();
        // PriceServer.price answers with an error for the whole request once any one symbol has no
        // rate, even though the other slots are known.
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).updateSetting("coin_1", "ZZZ");
        Utils.getInstance(main).update(); // the server has no rate for ZZZ
        idleUntil("the alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(main.getString(R.string.text_message_server_error), alertMessage());
    }
}
