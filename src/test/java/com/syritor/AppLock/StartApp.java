/*
 * Walks the screens breadth first. Each queued intent is built into its activity up to resume, and
 * the visible text under its window is printed depth first. Every screen it started with an
 * explicit component is queued. A screen reached twice prints twice, and the walk ends only once
 * no newly built screen starts another explicit one.
 */
package com.syritor.AppLock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayDeque;

/**
 * Not a test: the app's start under Robolectric (mvn -q test -Dtest=StartApp). Launches what the
 * launcher would, then prints each screen that opens, following the screens the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayDeque<Intent> screens = new ArrayDeque<>();
        screens.add(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        while (!screens.isEmpty()) {
            Intent intent = screens.poll();
            // asSubclass throws ClassCastException if the component's class is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("== " + screen.getName() + (activity.isFinishing() ? " (closed)" : ""));
            print(activity.getWindow().getDecorView());
            // Intents with no component, such as Settings or store links, are not followed.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) screens.add(next);
            }
        }
    }

    private static void print(View view) {
        // Buttons are TextViews, so their labels print; hidden or empty ones are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
