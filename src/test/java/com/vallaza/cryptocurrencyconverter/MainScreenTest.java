package com.vallaza.cryptocurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.vallaza.cryptocurrencyconverter.databases.manager.DatabaseManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.PriceServer;

public class MainScreenTest extends AppTest {
    /**
     * The default to-symbols in row order, the same list getToSymbols returns before any setting
     * changes; row i shows SLOTS[i].
     */
    private static final String[] SLOTS = {"ETH", "LTC", "USD", "EUR"};

    /** Waits until every row's title is amount x its rate from key into the slot's coin. */
    private static void assertRowsShow(MainActivity main, double amount, String key, String... slots)
            throws InterruptedException {
        // The expected strings are computed once, before waiting. For example, amount 2, key BTC
        // and slot ETH expect the format of 2 x 42000 / 2500 = 33.6.
        String[] expected = new String[slots.length];
        for (int i = 0; i < slots.length; i++) {
            expected[i] = Utils.getStringFormat(amount * PriceServer.rate(key, slots[i]));
        }
        // Each poll checks every row, and any single mismatch keeps it waiting.
        idleUntil("rows of " + amount + " " + key, () -> {
            for (int i = 0; i < slots.length; i++) {
                if (!expected[i].equals(rowText(main, i, R.id.tvTitle))) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void convertsTheTypedAmountByButtonAndByDoneAndKeepsRowsForAnEmptyOrUnreadableField() throws Exception {
        MainActivity main = startMain().get();
        EditText amount = main.findViewById(R.id.edtCoinKey);

        // The first conversion goes through the calculator button.
        amount.setText("2");
        main.findViewById(R.id.iv_calculator).performClick();
        assertRowsShow(main, 2, "BTC", SLOTS);

        // The second goes through the keyboard's Done action, with a new amount so a change is
        // visible.
        amount.setText("3");
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertRowsShow(main, 3, "BTC", SLOTS);

        // An empty field must leave the rows at the previous amount of 3, not reset them.
        amount.setText("");
        main.findViewById(R.id.iv_calculator).performClick();
        assertRowsShow(main, 3, "BTC", SLOTS);

        // Neither "." nor "-" parses as a number, so both paths must again leave the rows at 3.
        amount.setText(".");
        main.findViewById(R.id.iv_calculator).performClick();
        amount.setText("-");
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertRowsShow(main, 3, "BTC", SLOTS);
    }

    @Test
    public void tappingARowSwapsItsCoinWithTheKeyCoinAndTheCountdownGoesOn() throws Exception {
        MainActivity main = startMain().get();

        // Row 0 holds ETH, so tapping it makes ETH the key coin and puts BTC into slot 0.
        rows(main).getChildAt(0).performClick();
        idleUntil("the new key coin", () -> text(main, R.id.tvCoinKeyDescription).equals("ETH - Ethereum"));

        DatabaseManager databaseManager = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("ETH", databaseManager.getFromSymbol());
        // Only the tapped slot changes; LTC, USD and EUR keep their places.
        assertEquals("BTC,LTC,USD,EUR", databaseManager.getToSymbols());
        assertRowsShow(main, 1, "ETH", "BTC", "LTC", "USD", "EUR");
        assertEquals("1 ETH = " + Utils.getStringFormat(PriceServer.rate("ETH", "BTC")) + " BTC",
                rowText(main, 0, R.id.tvFootNote));
        assertFalse(progressDialog().isShowing());

        // Ten seconds of looper time must change the countdown text, which shows the swap left the
        // timer running.
        String countdown = text(main, R.id.tvCountDown);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotEquals(countdown, text(main, R.id.tvCountDown));
    }

    @Test
    public void countdownRefreshesPricesAndRestartsButNotWhilePaused() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        // The pattern accepts anything from 04:00 to 05:59.
        assertTrue(text(main, R.id.tvCountDown).matches("0[45]:[0-5]\\d"));
        ((TextView) main.findViewById(R.id.tvLastUpdated)).setText(""); // the clock may show the same second again
        // The count taken before the refresh makes get(requests) the first request the refresh
        // sends.
        int requests = server.requests().size();

        // Five minutes of looper time run the countdown out.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMinutes(5));
        idleUntil("the refresh", () -> text(main, R.id.tvLastUpdated).matches("Updated \\d\\d:\\d\\d:\\d\\d"));
        // The server records the raw query, where the comma may arrive percent-encoded as %2C.
        assertEquals("/data/price?fsym=BTC&tsyms=ETH,LTC,USD,EUR", server.requests().get(requests).replace("%2C", ","));
        assertFalse(progressDialog().isShowing());
        assertTrue(text(main, R.id.tvCountDown).matches("0[45]:[0-5]\\d"));

        controller.pause();
        int requestsBeforePause = server.requests().size();
        // Six minutes is longer than a whole countdown. The sleep then gives any request already
        // sent time to reach the server before the count is compared.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMinutes(6));
        Thread.sleep(200);
        assertEquals(requestsBeforePause, server.requests().size());

        controller.resume();
        // Resuming must restart the countdown from the full 05:00.
        idleUntil("the restarted countdown", () -> text(main, R.id.tvCountDown).equals("05:00"));
    }

    @Test
    public void formatsSmallerNumbersWithMoreDecimals() {
        // Values of 1 or more keep two decimals, as in 1234.567 to "1234.57". Below 1, three
        // significant digits follow the leading zeros, with trailing zeros dropped: 0.8994 gives
        // "0.899", 0.08994 gives "0.0899", and 0.9 stays "0.9".
        assertEquals("0", Utils.getStringFormat(0));
        assertEquals("1234.57", Utils.getStringFormat(1234.567));
        assertEquals("0.9", Utils.getStringFormat(0.9));
        assertEquals("0.899", Utils.getStringFormat(0.8994));
        assertEquals("0.09", Utils.getStringFormat(0.09));
        assertEquals("0.0899", Utils.getStringFormat(0.08994));
        assertEquals("0.00000000123", Utils.getStringFormat(0.0000000012345));
    }

    @Test
    public void settingsJoinTheShownSlotsAndIgnoreUnknownNames() {
        DatabaseManager databaseManager = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("ETH,LTC,USD,EUR", databaseManager.getToSymbols());
        // With number_display at 2, only the first two slots join the list.
        databaseManager.updateSetting("number_display", "2");
        assertEquals("ETH,LTC", databaseManager.getToSymbols());

        // updateSetting reports true for an unknown name, yet nothing is stored, and XRP does not
        // reach the to-symbols.
        assertTrue(databaseManager.updateSetting("coin_9", "XRP"));
        assertNull(databaseManager.getSettingConfig("coin_9"));
        assertNotEquals("XRP", databaseManager.getToSymbols());
    }
}
