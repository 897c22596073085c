/*
 * Checks the start a guest gets from the launcher. The launcher intent must name Splash, and
 * Splash must start NavigationDrawer by itself. The drawer must then show the home page text and a
 * visible Home menu item.
 */
package com.prilano.bjpynr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppHost {

    @Test
    public void guestStartReachesTheDrawerShowingHome() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash.class.getName(), launcher.getComponent().getClassName());
        launch(launcher);
        // nextStartedActivity takes the start Splash made; launching it is left to this test.
        Intent next = nextStartedActivity();
        assertEquals(NavigationDrawer.class.getName(), next.getComponent().getClassName());
        NavigationDrawer drawer = (NavigationDrawer) launch(next);
        waitFor(() -> true);
        assertTrue(DrawerTest.page(drawer).contains(drawer.getString(R.string.know_your_party_content)));
        NavigationView navigationView = drawer.findViewById(R.id.nav_view);
        assertTrue(navigationView.getMenu().findItem(R.id.nav_home).isVisible());
    }
}
