/*
 * Robolectric tests of the hub, MainActivity, and of the VIP promotion, using the open, click,
 * next, await and string helpers imported from TestSupport. They cover where each hub button
 * leads, logout, the promotion on every fifth open and the promotion's three ways back to the hub.
 */
package com.obveren;

import static com.obveren.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obveren.activity.HelpActivity;
import com.obveren.activity.LeaderboardsActivity;
import com.obveren.activity.LoginActivity;
import com.obveren.activity.MainActivity;
import com.obveren.activity.ServersActivity;
import com.obveren.activity.SettingsActivity;
import com.obveren.activity.StatisticsActivity;
import com.obveren.activity.UpgradesActivity;
import com.obveren.activity.VipPromotionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The hub and the VIP promotion. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {

    @Test
    public void buttonsOpenTheirScreensAndLogoutReopensLogin() {
        // Stores a login and copies it into LoginActivity's fields, as a signed-in start would.
        Utils.loggedIn(RuntimeEnvironment.getApplication(), "alice", "7");
        Utils.setUsername();
        MainActivity main = open(MainActivity.class);
        int[] buttons = { R.id.buttonMainStatsHeader, R.id.buttonMainServersHeader, R.id.buttonMainLeaderboardsHeader,
                R.id.buttonMainUpgradesHeader, R.id.buttonMainSettingsHeader, R.id.buttonMainAboutHeader };
        Class<?>[] screens = { StatisticsActivity.class, ServersActivity.class, LeaderboardsActivity.class,
                UpgradesActivity.class, SettingsActivity.class, HelpActivity.class };
        // buttons[i] must lead to screens[i], so both arrays keep one order.
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            next(main, screens[i]);
        }
        // None of the six buttons finishes the hub.
        assertFalse(main.isFinishing());

        click(main, R.id.buttonMainLogoutHeader);
        Intent login = next(main, LoginActivity.class);
        // Logout must reopen login with FLAG_ACTIVITY_CLEAR_TOP, finish the hub and clear
        // LoginActivity's fields.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.isFinishing());
        assertNull(LoginActivity.username);
        assertNull(LoginActivity.userID);
        // Now that logout has removed the stored login, the login screen is expected to stay open.
        assertFalse(open(LoginActivity.class, login).isFinishing());
    }

    @Test
    public void everyFifthOpenShowsThePromotionUnlessItComesFromIt() {
        // Relies on the opens count starting at 0 in this test. Opens 1 to 4 leave the hub open
        // and start nothing, and the 5th finishes it and starts the promotion.
        for (int open = 1; open <= 5; open++) {
            MainActivity main = open(MainActivity.class);
            assertEquals(open == 5, main.isFinishing());
            if (open == 5) next(main, VipPromotionActivity.class);
            else assertNull(shadowOf(main).getNextStartedActivity());
        }
        // Opens 6 to 9 bring the count to 9, so the next open is the 10th. That would be a
        // promotion open, but the fromUpgradesAd extra must suppress it.
        for (int open = 6; open <= 9; open++) open(MainActivity.class);
        MainActivity fromPromotion = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromUpgradesAd", true));
        assertFalse(fromPromotion.isFinishing());
        assertNull(shadowOf(fromPromotion).getNextStartedActivity());
    }

    @Test
    public void promotionReturnsToTheHubWithItsExtras() throws Exception {
        int[] exits = { R.id.vip_promotion_activity_button_accept, R.id.vip_promotion_activity_image_view, R.id.vip_promotion_activity_button_decline };
        for (int exit : exits) {
            VipPromotionActivity promotion = open(VipPromotionActivity.class);
            // The accept button and the image both count as accepting; only decline does not.
            boolean accepted = exit != R.id.vip_promotion_activity_button_decline;
            click(promotion, exit);
            Intent hub = next(promotion, MainActivity.class);
            assertTrue(promotion.isFinishing());
            assertTrue((hub.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(hub.getBooleanExtra("fromUpgradesAd", false));
            assertEquals(accepted, hub.getBooleanExtra("doUpgradesRedirect", false));
            MainActivity main = open(MainActivity.class, hub);
            // An accepted return makes the hub finish and start UpgradesActivity, while a declined
            // one leaves the hub open.
            assertEquals(accepted, main.isFinishing());
            if (accepted) next(main, UpgradesActivity.class);
            else assertNull(shadowOf(main).getNextStartedActivity());
        }

        VipPromotionActivity promotion = open(VipPromotionActivity.class);
        List<String> splashes = Arrays.asList(string(R.string.vip_promotion_activity_splash_0), string(R.string.vip_promotion_activity_splash_1),
                string(R.string.vip_promotion_activity_splash_2), string(R.string.vip_promotion_activity_splash_3), string(R.string.vip_promotion_activity_splash_4),
                string(R.string.vip_promotion_activity_splash_5), string(R.string.vip_promotion_activity_splash_6));
        // The text must be one of the seven splash strings, whichever one was chosen.
        assertTrue(splashes.contains(((TextView) promotion.findViewById(R.id.vip_promotion_activity_text_view)).getText().toString()));
        ImageView image = (ImageView) promotion.findViewById(R.id.vip_promotion_activity_image_view);
        // The image's drawable arrives after setup, so the test waits for it.
        await(() -> image.getDrawable() != null);
    }
}
