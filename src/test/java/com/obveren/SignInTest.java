/*
 * Robolectric tests of login and registration. Most of them talk over HTTPS to a local sign-in
 * server, which startStandIn launches once for the class and stopStandIn ends.
 * formsShowTheApiAnswers instead swaps HttpRequest.POST for ShadowHttpRequest to feed fixed
 * replies. logIn and register fill in and submit the forms, and awaitDialog's result, given the
 * dialog that was latest before, is compared with the expected alert message.
 */
package com.obveren;

import static com.obveren.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.obveren.activity.HelpLoginActivity;
import com.obveren.activity.LoginActivity;
import com.obveren.activity.MainActivity;
import com.obveren.activity.RegisterActivity;
import com.obveren.activity.VipPromotionActivity;

import me.jallarix.http.HttpRequest;
import me.jallarix.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Socket;

/** Login and registration, against the sign-in API stand-in (stubs/SignInApi.java). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Held so that stopStandIn can destroy the server process after the last test.
     */
    private static Process standIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Runs the server's source file with this JVM's own java launcher, passing a keystore
        // path. The server shares its standard streams with the test's output.
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SignInApi.java", "target/standin/standin.p12").inheritIO().start();
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException notYet) {
                if (i == 300) throw notYet;
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.destroy();
    }

    private static LoginActivity logIn(String username, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.editTextUsername, username);
        type(login, R.id.editTextPassword, password);
        click(login, R.id.buttonLogin);
        return login;
    }

    private static RegisterActivity register(String username, String password, String confirm, String email) {
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.editTextUsername, username);
        type(register, R.id.editTextPassword, password);
        type(register, R.id.editTextPasswordConfirm, confirm);
        type(register, R.id.editTextEmail, email);
        click(register, R.id.buttonRegister);
        return register;
    }

    @Test
    public void launchShowsTheLoginForm() {
        LoginActivity login = open(LoginActivity.class);
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.editTextUsername).isShown());
        assertTrue(login.findViewById(R.id.buttonLogin).isShown());
    }

    @Test
    public void registerThenLogInThenStartAgain() throws Exception {
        // nanoTime makes the username new on every run, so registration never meets a name left
        // over from an earlier run.
        String name = "user" + System.nanoTime();
        RegisterActivity register = register(name, "secret", "secret", "player@mail.example");
        // Registration finishes asynchronously, so the test waits for the form to finish.
        await(register::isFinishing);
        next(register, MainActivity.class);
        assertEquals(string(R.string.generalUsernameSet), ShadowToast.getTextOfLatestToast());
        String userID = LoginActivity.userID;
        // The user ID from the API must be all digits.
        assertTrue(userID.matches("[0-9]+"));

        // Logging out clears the stored login and LoginActivity's fields. The toast reset lets the
        // next check see only a toast from this login.
        Utils.loggedOut(register);
        ShadowToast.reset();
        LoginActivity login = logIn(name, "secret");
        await(login::isFinishing);
        // After this login, the next screen is the VIP promotion and not the hub.
        next(login, VipPromotionActivity.class);
        assertEquals(string(R.string.generalUsernameSet), ShadowToast.getTextOfLatestToast());
        assertEquals(name, LoginActivity.username);
        assertEquals(userID, LoginActivity.userID);

        // started again, as in a new process: straight to the hub with the user
        LoginActivity.username = null;
        LoginActivity.userID = null;
        // The fields are null but the login is still in preferences, so opening login must jump to
        // the hub and refill the fields from storage.
        LoginActivity again = open(LoginActivity.class);
        next(again, MainActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(name, LoginActivity.username);
        assertEquals(userID, LoginActivity.userID);

        // the same username again: the API's readable message
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        register(name, "other", "other", "player@mail.example");
        // Here the API's message appears in the alert word for word.
        assertEquals("The username " + name + " is already taken.", awaitDialog(before));
    }

    @Test
    public void wrongPasswordOffersRegistrationWithTheUsername() throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A fresh name that has no account, so the login is refused.
        LoginActivity login = logIn("nobody" + System.nanoTime(), "wrong");
        assertEquals("No account has that username and password.", awaitDialog(before));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work so that the start of RegisterActivity is recorded before
        // it is checked.
        ShadowLooper.idleMainLooper();
        RegisterActivity register = open(RegisterActivity.class, next(login, RegisterActivity.class));
        String username = ((EditText) login.findViewById(R.id.editTextUsername)).getText().toString();
        // The register form must arrive prefilled with the username from the login form.
        assertEquals(username, ((EditText) register.findViewById(R.id.editTextUsername)).getText().toString());
    }

    @Test
    public void postReturnsTheBodyAndTheStatusCode() throws Exception {
        String name = "post" + System.nanoTime();
        // Calls HttpRequest directly. The &, = and space in the password must reach the server
        // intact, which the later login with the same password proves.
        HttpResponse registered = new HttpRequest("https://data.service.example/apiv4/register.php")
                .POST(new String[][] { { "username", name }, { "password", "a&b=c d" }, { "email", "post@mail.example" } });
        assertEquals(200, (int) registered.getHTTPCode());
        assertTrue(registered.getResponse().contains("\"username\":\"" + name + "\""));
        HttpResponse loggedIn = new HttpRequest("https://data.service.example/apiv4/login.php")
                .POST(new String[][] { { "username", name }, { "password", "a&b=c d" } });
        assertTrue(loggedIn.getResponse().startsWith("{\"error\":false"));

        // An unknown path with no parameters still yields a response: code 404 and a body naming
        // Not Found.
        HttpResponse missing = new HttpRequest("https://data.service.example/apiv4/none.php").POST(new String[][] {});
        assertEquals(404, (int) missing.getHTTPCode());
        assertTrue(missing.getResponse().contains("Not Found"));
    }

    @Test
    public void registerLinkCancelAndBackLeadBetweenLoginAndRegister() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.textViewRegister);
        RegisterActivity register = open(RegisterActivity.class, next(login, RegisterActivity.class));
        // The register link finishes login. Both cancel and back on the register screen reopen
        // login and finish register.
        assertTrue(login.isFinishing());
        click(register, R.id.buttonCancel);
        next(register, LoginActivity.class);
        assertTrue(register.isFinishing());
        register = open(RegisterActivity.class);
        register.onBackPressed();
        next(register, LoginActivity.class);
        assertTrue(register.isFinishing());
    }

    @Test
    public void helpLinkOpensHelpWhoseButtonAndBackReopenLogin() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.textViewHelp);
        HelpLoginActivity help = open(HelpLoginActivity.class, next(login, HelpLoginActivity.class));
        // Unlike the register link, the help link leaves login open.
        assertFalse(login.isFinishing());
        click(help, R.id.buttonHelpLoginBack);
        next(help, LoginActivity.class);
        assertTrue(help.isFinishing());
        help = open(HelpLoginActivity.class);
        help.onBackPressed();
        next(help, LoginActivity.class);
        assertTrue(help.isFinishing());
    }

    @Test
    public void forgotLinkViewsTheResetPage() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.textViewForgot);
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        // The forgot link hands the reset page's address to a viewer through ACTION_VIEW instead
        // of opening a screen of the app.
        assertEquals(Uri.parse("http://data.service.example/forgot.php"), forgot.getData());
    }

    @Test
    public void formsCheckTheirFieldsInOrderBeforeAnyRequest() throws Exception {
        // Empty username, then empty password, then a username with a space.
        String[][] logins = { { "", "secret" }, { "alice", "" }, { "al ice", "secret" } };
        int[] loginMessages = { R.string.loginErrorFieldsRequired, R.string.loginErrorFieldsRequired, R.string.loginErrorUsernameAlphaNumeric };
        for (int i = 0; i < logins.length; i++) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            logIn(logins[i][0], logins[i][1]);
            assertEquals(string(loginMessages[i]), awaitDialog(before));
        }
        // each case also breaks every later rule, so only the first rule broken may speak
        String[][] registers = { { "", "x", "y", "bad" }, { "alice", "", "y", "bad" }, { "al ice", "x", "y", "bad" }, { "alice", "x", "y", "bad" }, { "alice", "x", "x", "bad" } };
        // For example, {"alice", "x", "y", "bad"} passes the required and alphanumeric rules and
        // fails the password match. So only the mismatch message may show, even though the email
        // is bad too.
        int[] registerMessages = { R.string.registerErrorFieldsRequired, R.string.registerErrorFieldsRequired, R.string.registerErrorUsernameAlphaNumeric,
                R.string.registerErrorPasswordMismatch, R.string.registerErrorEmailInvalid };
        for (int i = 0; i < registers.length; i++) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            RegisterActivity register = register(registers[i][0], registers[i][1], registers[i][2], registers[i][3]);
            assertEquals(string(registerMessages[i]), awaitDialog(before));
            // A refused form stays open.
            assertFalse(register.isFinishing());
        }
    }

    /** Answers the forms with a reply that the stand-in never gives. */
    @Implements(HttpRequest.class)
    public static class ShadowHttpRequest {
        /**
         * Set before each submit. POST returns it with code 200 whatever the parameters, so the
         * local server is never asked.
         */
        static String reply;

        @Implementation
        protected HttpResponse POST(String[][] params) {
            return new HttpResponse(reply, 200);
        }
    }

    private static String error(int code, boolean humanReadable) {
        // For example, error(4, true) gives
        // {"error":true,"errorCode":4,"isHumanReadable":true,"errorDescription":"Try later."}.
        return "{\"error\":true,\"errorCode\":" + code + ",\"isHumanReadable\":" + humanReadable + ",\"errorDescription\":\"Try later.\"}";
    }

    /**
     * instrumentedPackages makes Robolectric instrument the HttpRequest class, so the shadow's
     * POST replaces the real one.
     */
    @Test
    @Config(shadows = ShadowHttpRequest.class, instrumentedPackages = "me.jallarix.http")
    public void formsShowTheApiAnswers() throws Exception {
        // A human-readable error shows its errorDescription. Codes 1 and 3 map to the local
        // required-fields and alphanumeric messages. Code 9 and a non-JSON body both give the
        // unexpected-error message.
        String[] loginReplies = { error(4, true), error(1, false), error(3, false), error(9, false), "<html>" };
        String[] loginMessages = { "Try later.", string(R.string.loginErrorFieldsRequired), string(R.string.loginErrorUsernameAlphaNumeric),
                string(R.string.loginErrorUnexcepted), string(R.string.loginErrorUnexcepted) };
        for (int i = 0; i < loginReplies.length; i++) {
            ShadowHttpRequest.reply = loginReplies[i];
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            logIn("alice", "secret");
            assertEquals(loginMessages[i], awaitDialog(before));
        }
        // For registration, codes 5, 6 and 7 map to the required-fields, alphanumeric and
        // invalid-email messages. Code 9 and the HTML body give the unexpected-error message.
        String[] registerReplies = { error(5, false), error(6, false), error(7, false), error(9, false), "<html>" };
        int[] registerMessages = { R.string.registerErrorFieldsRequired, R.string.registerErrorUsernameAlphaNumeric, R.string.registerErrorEmailInvalid,
                R.string.registerErrorUnexcepted, R.string.registerErrorUnexcepted };
        for (int i = 0; i < registerReplies.length; i++) {
            ShadowHttpRequest.reply = registerReplies[i];
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            register("alice", "secret", "secret", "alice@mail.example");
            assertEquals(string(registerMessages[i]), awaitDialog(before));
        }
    }
}
