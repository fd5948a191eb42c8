/*
 * Helpers that let Robolectric tests drive screens as a user would: build an activity through its
 * lifecycle, fill and click views by id, check which screen was started, and pump the main looper
 * until work from other threads has landed. awaitDialog builds on await. next consumes the
 * started-activity queue, so each call sees the next start.
 */
package com.obveren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** What the tests share: starting screens, typing, clicking and waiting as a person would. */
public final class TestSupport {

    public static <T extends Activity> T open(Class<T> type) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // already resumed and its views are laid out.
        return Robolectric.buildActivity(type).setup().get();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The view must exist and be an EditText. A missing id gives null, and any other widget fails
     * the cast.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Asserts that the activity started the given screen next, and hands on its intent. */
    public static Intent next(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so two calls in a row
        // check two successive starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the main looper until the condition holds (work from other threads lands there). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with 20 ms sleeps allow about ten seconds of real time before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                // Idling once more after the condition holds runs whatever the code that made it
                // true posted in the same pass, such as a dialog shown right after a field is set.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits for a dialog newer than the one given, and hands on its message. */
    public static String awaitDialog(AlertDialog before) throws InterruptedException {
        // The comparison is by identity. Passing null waits for the first dialog of the test, and
        // passing the current dialog waits for a newer one.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
