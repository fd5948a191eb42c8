/*
 * Robolectric tests for the drawer screens, with each screen identified by its row in the
 * navigation drawer. checkWebScreen reaches a screen's WebViewClient through the WebView shadow
 * and calls its callbacks directly. It checks the first URL, the single appending of the user to
 * the site URL, the refusal of other hosts, and the toast-and-finish on a load error. The drawer
 * test opens every screen except the first. It clicks each drawer row and checks the started
 * screen, then toggles the drawer through the home item, using settle to run the slide animation
 * to its end.
 */
package com.obveren;

import static com.obveren.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.obveren.activity.HelpActivity;
import com.obveren.activity.LeaderboardsActivity;
import com.obveren.activity.LoginActivity;
import com.obveren.activity.MainActivity;
import com.obveren.activity.ServersActivity;
import com.obveren.activity.SettingsActivity;
import com.obveren.activity.StatisticsActivity;
import com.obveren.activity.UpgradesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

/** The six web screens and the drawer that they share. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * The index is used both as the drawer position and as the screen that position starts, so the
     * order must match the drawer's rows. Row 0 is never opened itself, because both tests start
     * at 1.
     */
    private static final Class<?>[] ROWS = { MainActivity.class, StatisticsActivity.class, ServersActivity.class, LeaderboardsActivity.class,
            UpgradesActivity.class, SettingsActivity.class, HelpActivity.class };

    /**
     * The cast is unchecked. Every entry must be a SherlockActivity subclass, or the result fails
     * when it is cast to SherlockActivity.
     */
    @SuppressWarnings("unchecked")
    private static SherlockActivity open(int row) {
        return TestSupport.open((Class<SherlockActivity>) ROWS[row]);
    }

    /** Opens the screen and checks what it loads, what its client appends and keeps, and how it fails. */
    private static void checkWebScreen(int row, int webViewId, String page, String withUser, String site, String otherSite) {
        SherlockActivity screen = open(row);
        WebView web = (WebView) screen.findViewById(webViewId);
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();
        // The first page is checked before any client callback runs.
        assertEquals(page, shadow.getLastLoadedUrl());

        // When a page on the site starts without the user, the client loads it again with the user
        // added, so the last loaded URL becomes withUser.
        client.onPageStarted(web, site, null);
        assertEquals(withUser, shadow.getLastLoadedUrl());
        // Starting withUser must not add the user a second time, and starting a foreign host must
        // not load anything. Either mistake would change the last loaded URL.
        client.onPageStarted(web, withUser, null);
        client.onPageStarted(web, otherSite, null);
        assertEquals(withUser, shadow.getLastLoadedUrl());
        // False lets the WebView load the site itself. True means the client takes the load, which
        // keeps the other host and an unrelated one out of the view.
        assertFalse(client.shouldOverrideUrlLoading(web, site));
        assertTrue(client.shouldOverrideUrlLoading(web, otherSite));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/"));

        // A host-lookup failure must show the web-error toast and close the screen.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "lookup failed", page);
        assertEquals(string(R.string.toastWebError), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void webScreensLoadTheirPageAppendTheUserOnceAndKeepToTheSite() {
        // These are set before any screen opens, so the userId 42 appears in the expected URLs of
        // the first five checks.
        LoginActivity.username = "alice";
        LoginActivity.userID = "42";
        checkWebScreen(1, R.id.webViewStats, "https://user.gamenet.example/stats/public",
                "https://user.gamenet.example/stats/public?userId=42", "https://user.gamenet.example/stats/public", "https://gamenet.example.evil/");
        checkWebScreen(2, R.id.webViewServers, "https://account.gamenet.example/newstats/status.php?app=1",
                "https://account.gamenet.example/newstats/status.php?app=1&userId=42", "https://account.gamenet.example/newstats/status.php?app=1", "https://gamenet.example.evil/");
        // Leaderboards loads first from the user host, but its site is the leaderboards host. The
        // user is therefore added to the site URL, giving top?game=1&userId=42, not to the first
        // page.
        checkWebScreen(3, R.id.webViewLeaderboards, "https://user.gamenet.example/stats/leaderboard",
                "https://leaderboards.gamenet.example/top?game=1&userId=42", "https://leaderboards.gamenet.example/top?game=1", "https://gamenet.example.evil/");
        checkWebScreen(4, R.id.webViewUpgrades, "https://account.gamenet.example/upgrades.php?app=1",
                "https://account.gamenet.example/upgrades.php?app=1&userId=42", "https://account.gamenet.example/upgrades.php?app=1", "https://gamenet.example.evil/");
        // Help is row 6. Settings, row 5, is checked last because it changes the username that the
        // earlier checks did not use.
        checkWebScreen(6, R.id.webViewHelp, "https://data.gamenet.example/help.php?app=1",
                "https://data.gamenet.example/help.php?app=1&userId=42", "https://data.gamenet.example/help.php?app=1", "https://gamenet.example.evil/");
        // settings keeps to the one host, and gives the username, encoded, on its login path alone
        LoginActivity.username = "Tom & Jerry";
        // Settings uses the username rather than the id, percent-encoded: a space becomes %20 and
        // & becomes %26, giving Tom%20%26%20Jerry. Its other host differs from the site only in
        // the host name.
        checkWebScreen(5, R.id.webViewSettings, "https://user.gamenet.example?userId=Tom%20%26%20Jerry",
                "https://user.gamenet.example/login/?userId=Tom%20%26%20Jerry", "https://user.gamenet.example/login/", "https://account.gamenet.example/login/");
    }

    /** Lets the drawer's slide run to its end, as the frames that draw it would. */
    private static void settle(DrawerLayout layout) {
        // 40 frames of 20 ms advance the clock by 800 ms. Each computeScroll lets the drawer's
        // drag helper step its settle, and the last idle runs whatever the finished slide posted.
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            layout.computeScroll();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerRowsOpenTheirScreensAndHomeTogglesIt() {
        // Titles and icons are parallel to ROWS: entry n is what drawer row n must show.
        int[] titles = { R.string.main_activity_title, R.string.main_activity_stats, R.string.main_activity_servers, R.string.main_activity_leaderboards,
                R.string.main_activity_upgrades, R.string.main_activity_settings, R.string.main_activity_help };
        int[] icons = { R.drawable.ic_home, R.drawable.ic_statistics, R.drawable.ic_openserver, R.drawable.ic_leaderboard,
                R.drawable.ic_update, R.drawable.ic_action_settings, R.drawable.ic_help };
        for (int screenRow = 1; screenRow < ROWS.length; screenRow++) {
            SherlockActivity screen = open(screenRow);
            ListView drawer = (ListView) screen.findViewById(R.id.listViewDrawer);
            ListAdapter rows = drawer.getAdapter();
            assertEquals(7, rows.getCount());
            for (int row = 0; row < 7; row++) {
                // A null convertView makes the adapter build a fresh row, so each row's own text
                // and icon are checked.
                View view = rows.getView(row, null, drawer);
                assertEquals(string(titles[row]), ((TextView) view.findViewById(R.id.single_line_list_menu_textview)).getText().toString());
                // getCreatedFromResId tells which drawable resource made the icon, which the
                // drawable itself does not expose.
                assertEquals(icons[row], shadowOf(((ImageView) view.findViewById(R.id.icon_menu_imageview)).getDrawable()).getCreatedFromResId());
                // Position and id are both the row, and every row is clicked on the same screen
                // instance even after it has begun finishing.
                drawer.performItemClick(view, row, row);
                // Reading the intent here empties the queue, so the next row's check sees only its
                // own start.
                Intent started = shadowOf(screen).getNextStartedActivity();
                // help's own row only closes the drawer
                if (ROWS[screenRow] == HelpActivity.class && row == 6) assertNull(started);
                else assertEquals(ROWS[row].getName(), started.getComponent().getClassName());
            }
            // Leaving for another screen finishes this one.
            assertTrue(screen.isFinishing());

            // A fresh instance is used because the first one is finishing.
            screen = open(screenRow);
            DrawerLayout layout = (DrawerLayout) screen.findViewById(R.id.navDraw);
            ListView list = (ListView) screen.findViewById(R.id.listViewDrawer);
            // The item carries android.R.id.home, so onOptionsItemSelected treats it as a tap on
            // the action bar's home button.
            ActionMenuItem home = new ActionMenuItem(screen, 0, android.R.id.home, 0, 0, "home");
            screen.onOptionsItemSelected(home);
            // isDrawerOpen reports the settled state, so the slide must finish before each check.
            settle(layout);
            assertTrue(layout.isDrawerOpen(list));
            screen.onOptionsItemSelected(home);
            settle(layout);
            assertFalse(layout.isDrawerOpen(list));
            if (ROWS[screenRow] == HelpActivity.class) {
                // help's own row closes the open drawer and keeps the screen
                screen.onOptionsItemSelected(home);
                settle(layout);
                list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
                settle(layout);
                assertFalse(layout.isDrawerOpen(list));
                // Help's own row closes the drawer without leaving the screen.
                assertFalse(screen.isFinishing());
            }
        }
    }
}
