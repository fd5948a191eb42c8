/*
 * Drives the app under Robolectric from its launcher entry to the first activity that stays open,
 * then prints that screen's title and visible text. start resolves the launch intent, launch
 * builds each activity, and print walks the view tree depth first.
 */
package com.obveren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host's part under Robolectric. It launches the app as Android does, through
 * the manifest's MAIN/LAUNCHER activity, follows the activities that hand on to others, and prints
 * the screen that shows. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = launch(intent);
        // An activity that finished during setup and started another is replaced by the one it
        // started. The loop stops at the first activity that stays open or that started nothing.
        while (activity.isFinishing() && (intent = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = launch(intent);
        }
        // The cast fails unless the final activity is a SherlockActivity.
        System.out.println("== " + ((SherlockActivity) activity).getSupportActionBar().getTitle() + " ==");
        print(activity.findViewById(android.R.id.content));
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText extends TextView, so it is tested first, and its hint is printed in brackets
        // instead of its text.
        if (view instanceof EditText) {
            System.out.println("[" + view.getClass().getSimpleName() + ": " + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
