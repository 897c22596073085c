/*
 * Walks the app from its launcher activity through each activity the app starts by itself,
 * printing every screen reached; nothing is asserted. Each activity is launched through AppHost
 * and printed as a tree of visible fields, buttons, texts, menus and web pages. The next started
 * intent is then polled for, and the walk ends when none arrives within five seconds.
 */
package com.prilano.bjpynr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app from its launcher intent, as Android would, follows each activity the app
 * starts, and prints each screen reached. Run by the README's start command.
 */
public class StartApp extends AppHost {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = launch(intent);
            waitFor(() -> true);
            print(activity);
            intent = null;
            // The five seconds are wall-clock time, polled while pending work runs, so a screen
            // that starts nothing by itself ends the walk.
            long end = System.currentTimeMillis() + 5000;
            while (intent == null && System.currentTimeMillis() < end) {
                waitFor(() -> true);
                // getNextStartedActivity removes the intent it returns, so each start is followed
                // once.
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // The drawer is handled before the visibility check, so its menu and header are printed
        // even when it is closed. Returning here stops its child views from being walked and
        // printing the menu a second time.
        if (view instanceof NavigationView) {
            print("drawer", ((NavigationView) view).getMenu());
            print(((NavigationView) view).getHeaderView(0));
            return;
        }
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Toolbar) print("menu", ((Toolbar) view).getMenu());
        // The page text is taken from the last loadDataWithBaseURL call, with tags replaced by
        // spaces and runs of whitespace collapsed.
        if (view instanceof WebView) System.out.println("  page: " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " "));
        // EditText and Button both extend TextView, so they are tested first; otherwise fields and
        // buttons would print as plain text.
        if (view instanceof EditText) System.out.println("  field: " + ((EditText) view).getHint() + " [" + ((EditText) view).getText() + "]");
        else if (view instanceof Button) System.out.println("  button: " + ((Button) view).getText());
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void print(String kind, Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden menu items are left out, so the output lists only what the current user can
            // reach.
            if (item.isVisible()) System.out.println("  " + kind + ": " + item.getTitle());
        }
    }
}
