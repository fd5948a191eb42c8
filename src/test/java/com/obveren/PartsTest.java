/*
 * Robolectric tests of the pieces the screens use: the logo's scaled size, StringResource's lookup
 * by name, and Utils' username and email checks.
 */
package com.obveren;

import static com.obveren.TestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.obveren.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parts that the screens rest on: the scaled logo, strings found by name, the form rules. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Test
    public void logoArrivesScaledToTheWidthAnd22PercentOfIt() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        ImageView logo = (ImageView) login.findViewById(R.id.imageViewLogo);
        await(() -> logo.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        // The width is 40% of the display width, rounded, and the height is 22% of that width,
        // rounded. A display 480 wide gives a width of 192 and a height of round(42.24) = 42.
        int width = (int) Math.round(login.getWindowManager().getDefaultDisplay().getWidth() * 0.40);
        assertEquals(width, bitmap.getWidth());
        assertEquals(Math.round(width * 0.22), bitmap.getHeight());
    }

    @Test
    public void stringResourceFindsAStringByItsName() {
        // StringResource, given the package name, must return the same text as the lookup by
        // resource id.
        assertEquals(string(R.string.loginTitle), new StringResource(RuntimeEnvironment.getApplication(), "com.obveren").getString("loginTitle"));
    }

    @Test
    public void usernamesAreLettersAndDigitsAndEmailsWellFormed() {
        assertTrue(Utils.isAlphaNumeric("Player42"));
        assertFalse(Utils.isAlphaNumeric("player_42"));
        assertFalse(Utils.isAlphaNumeric("player 42"));
        assertFalse(Utils.isAlphaNumeric(""));
        assertTrue(Utils.isValidEmail("player.one@mail.example"));
        // An address whose domain has no dot, and one with no @, are both expected to be rejected.
        assertFalse(Utils.isValidEmail("player.one@mail"));
        assertFalse(Utils.isValidEmail("player.one.mail.example"));
        assertFalse(Utils.isValidEmail(""));
    }
}
