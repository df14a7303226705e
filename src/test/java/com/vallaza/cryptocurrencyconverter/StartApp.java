/*
 * Prints the main screen as text and asserts nothing: the key coin, one line per row with title,
 * description and footnote joined by " | ", then the countdown and last-update time.
 */
package com.vallaza.cryptocurrencyconverter;

import org.junit.Test;

/**
 * The README's start command, not one of the tests (mvn -q test -Dtest=StartApp): starts the price
 * server stand-in on a free local port, launches the launcher under Robolectric with the app
 * pointed at it, follows it to MainActivity, prints what the main screen shows and stops the
 * server.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        try {
            MainActivity main = startMain().get();
            System.out.println("Main screen");
            System.out.println("  " + text(main, R.id.tvCoinKeyDescription));
            for (int i = 0; i < rows(main).getChildCount(); i++) {
                System.out.println("  " + rowText(main, i, R.id.tvTitle) + " | " + rowText(main, i, R.id.tvDescription)
                        + " | " + rowText(main, i, R.id.tvFootNote));
            }
            System.out.println("  " + text(main, R.id.tvCountDown) + "  " + text(main, R.id.tvLastUpdated));
        } finally {
            // The server is stopped in finally, so the port is freed even when startMain or a view
            // lookup throws.
            server.stop();
        }
    }
}
