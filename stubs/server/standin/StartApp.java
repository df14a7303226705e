/*
 * Stand-in for an Android device, for the README's start command: starts the price server
 * stand-in on a free local port, points the app's "api.base" setting at it, launches the launcher
 * activity under Robolectric, follows it to MainActivity and prints what the main screen shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vallaza.cryptocurrencyconverter.MainActivity;
import com.vallaza.cryptocurrencyconverter.R;
import com.vallaza.cryptocurrencyconverter.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        PriceServer server = new PriceServer(0);
        System.setProperty("api.base", server.apiBase());
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = null;
            for (int i = 0; i < 400 && next == null; i++) {
                runFor(25);
                next = shadowOf(splash).getNextStartedActivity();
            }
            if (next == null) {
                throw new IllegalStateException("the launcher opened no main screen");
            }
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            runFor(100);
            View screen = main.findViewById(android.R.id.content);
            System.out.println("Main screen");
            System.out.println("  " + text(screen, R.id.tvCoinKeyDescription));
            RecyclerView rows = screen.findViewById(R.id.toplistactivity_list);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                System.out.println("  " + text(row, R.id.tvTitle) + " | " + text(row, R.id.tvDescription) + " | " + text(row, R.id.tvFootNote));
            }
            System.out.println("  " + text(screen, R.id.tvCountDown) + "  " + text(screen, R.id.tvLastUpdated));
        } finally {
            server.stop();
        }
    }

    private static void runFor(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(millis);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
